// Stands in for javax.microedition.khronos.egl.EGLContext from android-all on the test class path:
// android-all's getEGL() builds gles_jni's EGLImpl, which needs natives. Here getEGL() answers a
// proxy EGL10 with one (null) config and no errors; the GL thread never draws, the host drives
// AndroidGraphics by hand.
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {

    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGL10.class.getClassLoader(),
            new Class<?>[] { EGL10.class }, (proxy, method, args) -> {
                Class<?> type = method.getReturnType();
                if (method.getName().equals("eglChooseConfig") && args[4] != null) {
                    ((int[]) args[4])[0] = 1;
                }
                if (method.getName().equals("toString")) {
                    return "EGL10 stand-in";
                }
                if (method.getName().equals("hashCode")) {
                    return System.identityHashCode(proxy);
                }
                if (method.getName().equals("equals")) {
                    return proxy == args[0];
                }
                if (type == boolean.class) {
                    return true;
                }
                if (type == int.class) {
                    return 0;
                }
                return null;
            });

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
