/*
 * Upload variant of CustomerHttpRequest: the stream is attached under the given field key and file
 * name, and upload progress drives the shared loading dialog.
 */
package cn.ralravan.manager.net;

import android.content.Context;

import com.anzewei.commonlibs.net.HttpMethod;

import java.io.InputStream;
import java.util.Map;

public class CustomerUpload extends CustomerHttpRequest {

	public CustomerUpload(Context context, TaskMethod method, IRequestCallback listener,
			Map<String, String> param, String key, String fileName, InputStream inputStream,
			Class<?> clazz) {
		super(HttpMethod.HttpUpload, param, clazz, context, method,listener);
		uploadFile(key, fileName, inputStream);
	}
	 
	public CustomerUpload(Context context, TaskMethod method, IRequestCallback listener,
			String key, String fileName, InputStream inputStream, Class<?> clazz) {
		// The null map means BaseRequest adds no user_id or session_id.
		this(context, method, listener, null, key, fileName, inputStream, clazz);		
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if (mRequestCounter != null) {
			// Only the first progress value is used.
			mRequestCounter.setProgress(values[0]);
		}
	}
}
