// Stand-in for the maker's GL filter framework: a one-input filter; drawing is skipped, the texture is handed on.
package project.android.imageprocessing.filter;

import project.android.imageprocessing.input.GLTextureOutputRenderer;
import project.android.imageprocessing.output.GLTextureInputRenderer;

public class BasicFilter extends GLTextureOutputRenderer implements GLTextureInputRenderer {

    protected String getFragmentShader() {
        return "precision mediump float;\n"
                + "uniform sampler2D inputImageTexture0;\n"
                + "varying vec2 textureCoordinate;\n"
                + "void main() { gl_FragColor = texture2D(inputImageTexture0, textureCoordinate); }\n";
    }

    @Override
    public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
        passTexture(texture, newData);
    }
}
