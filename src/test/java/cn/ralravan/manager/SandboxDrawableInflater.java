package cn.ralravan.manager;

import android.content.res.Resources;
import android.graphics.drawable.DrawableInflater;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * AppCompat's TintResources are built with the system class loader, which under Robolectric is not
 * the one that holds the framework: drawables named by class (a ProgressBar's) are loaded through
 * the sandbox's loader instead.
 */
@Implements(DrawableInflater.class)
public class SandboxDrawableInflater {

    @RealObject
    private DrawableInflater inflater;

    @Implementation
    protected void __constructor__(Resources res, ClassLoader classLoader) {
        Shadow.invokeConstructor(DrawableInflater.class, inflater, ClassParameter.from(Resources.class, res),
                ClassParameter.from(ClassLoader.class, DrawableInflater.class.getClassLoader()));
    }
}
