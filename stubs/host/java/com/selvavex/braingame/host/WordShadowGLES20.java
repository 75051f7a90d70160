// Stands in for the GPU behind android.opengl.GLES20 (a Robolectric shadow, registered for every
// test in src/test/resources/robolectric.properties): shaders compile and link, names are handed
// out, queries answer plain values, and everything else draws nothing.
package com.selvavex.braingame.host;

import android.opengl.GLES20;

import java.nio.IntBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

@Implements(GLES20.class)
public class WordShadowGLES20 extends ShadowGLES20 {

    /**
     * One counter feeds every glGen* call, so textures, buffers, framebuffers and renderbuffers
     * never share a name here, unlike GL, which keeps one name space per object type.
     */
    private static int lastName = 0;

    /** What a query for pname answers: success for a status, a size limit, else 0. */
    private static int valueOf(int pname) {
        // Status queries report success for any shader or program handle, and any unlisted query,
        // info log length included, gives 0 whatever a device would report.
        switch (pname) {
            case GLES20.GL_COMPILE_STATUS:
            case GLES20.GL_LINK_STATUS:
            case GLES20.GL_VALIDATE_STATUS:
                return 1;
            case GLES20.GL_MAX_TEXTURE_SIZE:
            case GLES20.GL_MAX_RENDERBUFFER_SIZE:
                return 4096;
            case GLES20.GL_MAX_VERTEX_ATTRIBS:
            case GLES20.GL_MAX_TEXTURE_IMAGE_UNITS:
                return 16;
            case GLES20.GL_MAX_COMBINED_TEXTURE_IMAGE_UNITS:
                return 32;
            default:
                return 0;
        }
    }

    private static synchronized void newNames(int n, int[] names, int offset) {
        for (int i = 0; i < n; i++) {
            names[offset + i] = ++lastName;
        }
    }

    private static synchronized void newNames(int n, IntBuffer names) {
        for (int i = 0; i < n; i++) {
            names.put(names.position() + i, ++lastName);
        }
    }

    @Implementation
    protected static String glGetString(int name) {
        // Vendor, renderer and version all give this one string here.
        return name == GLES20.GL_EXTENSIONS ? "" : "OpenGL ES 2.0";
    }

    @Implementation
    protected static void glGetShaderiv(int shader, int pname, int[] params, int offset) {
        params[offset] = valueOf(pname);
    }

    @Implementation
    protected static void glGetShaderiv(int shader, int pname, IntBuffer params) {
        params.put(params.position(), valueOf(pname));
    }

    @Implementation
    protected static void glGetProgramiv(int program, int pname, int[] params, int offset) {
        params[offset] = valueOf(pname);
    }

    @Implementation
    protected static void glGetProgramiv(int program, int pname, IntBuffer params) {
        params.put(params.position(), valueOf(pname));
    }

    @Implementation
    protected static void glGetIntegerv(int pname, int[] params, int offset) {
        params[offset] = valueOf(pname);
    }

    @Implementation
    protected static void glGetIntegerv(int pname, IntBuffer params) {
        params.put(params.position(), valueOf(pname));
    }

    @Implementation
    protected static String glGetShaderInfoLog(int shader) {
        return "";
    }

    @Implementation
    protected static String glGetProgramInfoLog(int program) {
        return "";
    }

    @Implementation
    protected static void glGenTextures(int n, int[] textures, int offset) {
        newNames(n, textures, offset);
    }

    @Implementation
    protected static void glGenTextures(int n, IntBuffer textures) {
        newNames(n, textures);
    }

    @Implementation
    protected static void glGenBuffers(int n, int[] buffers, int offset) {
        newNames(n, buffers, offset);
    }

    @Implementation
    protected static void glGenBuffers(int n, IntBuffer buffers) {
        newNames(n, buffers);
    }

    @Implementation
    protected static void glGenFramebuffers(int n, int[] framebuffers, int offset) {
        newNames(n, framebuffers, offset);
    }

    @Implementation
    protected static void glGenFramebuffers(int n, IntBuffer framebuffers) {
        newNames(n, framebuffers);
    }

    @Implementation
    protected static void glGenRenderbuffers(int n, int[] renderbuffers, int offset) {
        newNames(n, renderbuffers, offset);
    }

    @Implementation
    protected static void glGenRenderbuffers(int n, IntBuffer renderbuffers) {
        newNames(n, renderbuffers);
    }
}
