/*
 * Counts the network requests started from one Context and keeps one ProgressDialog up while that
 * count is above zero. Each BaseRequest registers through onPreExecute and leaves through
 * onPostResult, and the first execute parameter picks a mode: 0 or 2 count the task and show the
 * dialog, 1 counts it silently, 3 only tracks it. The count alone decides when the dialog is
 * dismissed, while an empty task list drops the counter from the map. Backing out of the dialog
 * cancels every tracked task.
 */
package cn.ralravan.manager.net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.anzewei.commonlibs.net.AsyncHttpTask;

import java.util.HashMap;
import java.util.Vector;

public class APIRequestCounter {

    /**
     * One counter per Context; getInstance fills it, and onPostResult removes the entry once that
     * counter has no tasks left.
     */
    private static HashMap<Context, APIRequestCounter> sMap
            = new HashMap<Context, APIRequestCounter>();

    private Context mContext;
    private ProgressDialog mDialogLoading;
    private int mnRequestCount = 0;
    private Vector<AsyncHttpTask> mTasks;
    private DialogInterface.OnCancelListener mCancelListener;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    private APIRequestCounter(Context context) {
        mTasks = new Vector<AsyncHttpTask>();
        mContext = context;
        // The dialog is created only for an Activity that is not finishing; for any other Context
        // mDialogLoading stays null and every dialog call below does nothing.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            //创建dialog
            mDialogLoading = createDialog(context);
            //设置dialog 点击返回按钮时处理的事件
            mDialogLoading.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    cancel();
                }
            });
        }
    }

    public static APIRequestCounter getInstance(Context context) {
        if (context == null) {
            throw new NullPointerException();
        }
        APIRequestCounter counter = sMap.get(context);
        if (counter == null) {
            counter = new APIRequestCounter(context);
            sMap.put(context, counter);
        }
        return counter;
    }

    /**
     * Counts a request that is not tracked as a task, so each call needs a matching requestRelease
     * before the dialog can close.
     */
    public void showDialog() {
        mnRequestCount++;
        showDialog(2);
    }

    public void addListener() {
    }

    /**
     * 异步网络请求任务执行时显示dialog
     * @param mode 启动dialog模式
     */
    private void showDialog(int mode) {
        if (mDialogLoading == null) {
            return;
        }
        if (!mDialogLoading.isShowing()) {
            if (mode == 2) {
                mDialogLoading.show();
            } else {
                mDialogLoading.show();
            }
        }
    }

    public void onPreExecute(AsyncHttpTask request) {
        mTasks.add(request);
        int mode = taskMode(request);
        // Mode 3 tracks the task but leaves the count and dialog alone; onPostResult does not
        // release it either.
        if (mode == 3) {
            return;
        }
        mnRequestCount++;
        // Any other mode, such as 1, is counted but shows nothing; execute("1") keeps the count
        // raised, so an already open dialog stays up until that task finishes, while execute()
        // with no arguments is mode 0 and opens it.
        if (mode == 0 || mode == 2) {
            showDialog(mode);
        }
    }

    public void requestRelease() {
        mnRequestCount--;
        // Clamped at zero so extra calls cannot make the count negative.
        mnRequestCount = (mnRequestCount < 0) ? 0 : mnRequestCount;
        // Example: two mode 0 requests raise the count to 2; the first release leaves 1 and the
        // dialog open, and the second reaches 0 and dismisses it.
        if (mnRequestCount == 0 && mDialogLoading != null && mDialogLoading.isShowing()) {
            // The dialog only exists for an Activity, so this cast is reached only for one.
            if (!((Activity) mContext).isFinishing()) {
                try {
                    mDialogLoading.dismiss();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 根据请求任务参数取得dialog模式，默认显示一个加载对话框
     * @param request 请求任务
     * @return dialog模式
     */
    private int taskMode(AsyncHttpTask request) {
        int mode = 0;
        Object[] params = request.getParams();
        if (params != null && params.length > 0) {
            // The first parameter's text is parsed as an integer, so a non-numeric first argument
            // makes Integer.valueOf throw NumberFormatException.
            mode = Integer.valueOf(params[0].toString());
        }
        return mode;
    }

    public void onPostResult(AsyncHttpTask request) {
        mTasks.remove(request);
        if (taskMode(request) != 3) {
            requestRelease();
        }
        if (mTasks.size() == 0) {
            sMap.remove(mContext);
        }
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        mCancelListener = listener;
    }

    public void setProgress(int value) {
        if (mDialogLoading != null) {
            mDialogLoading.setProgress(value);
        }
    }

    public void cancel() {
        // Always takes the head element, because removing it shifts the rest down; the loop ends
        // when the list is empty.
        while (mTasks.size() > 0) {
            AsyncHttpTask task = mTasks.elementAt(0);
            task.cancel(true);
            mTasks.remove(task);
        }
        if (mCancelListener != null) {
            mCancelListener.onCancel(mDialogLoading);
        }
    }

    /**
     * 创建默认加载时的dialog，默认样式
     */
    public static ProgressDialog createDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        return dialog;
    }

    public static void cancelAll(Context context) {
        APIRequestCounter counter = sMap.get(context);
        if (counter != null) {
            counter.cancel();
        }
    }
}
