// Stand-in for the maker's GL filter framework: a filter that draws once every input location has a texture.
package project.android.imageprocessing.filter;

import java.util.ArrayList;
import java.util.List;

import project.android.imageprocessing.input.GLTextureOutputRenderer;

public class MultiInputFilter extends BasicFilter {
    protected final List<GLTextureOutputRenderer> filterLocations = new ArrayList<>();
    private final int[] textures;
    private final boolean[] received;

    public MultiInputFilter(int numOfInputs) {
        textures = new int[numOfInputs];
        received = new boolean[numOfInputs];
    }

    public void registerFilterLocation(GLTextureOutputRenderer filter, int location) {
        filterLocations.remove(filter);
        filterLocations.add(Math.min(location, filterLocations.size()), filter);
    }

    public void clearRegisteredFilterLocations() {
        filterLocations.clear();
        java.util.Arrays.fill(received, false);
    }

    @Override
    public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
        int location = filterLocations.indexOf(source);
        if (location < 0) {
            if (filterLocations.size() >= textures.length) {
                return;
            }
            filterLocations.add(source);
            location = filterLocations.size() - 1;
        }
        textures[location] = texture;
        received[location] = true;
        for (boolean r : received) {
            if (!r) {
                return;
            }
        }
        java.util.Arrays.fill(received, false);
        // Only input 0's texture is handed on, unchanged, so nothing is blended here. The
        // library's multi-input filter instead draws all of its inputs into a new output texture
        // and passes that on.
        passTexture(textures[0], newData);
    }
}
