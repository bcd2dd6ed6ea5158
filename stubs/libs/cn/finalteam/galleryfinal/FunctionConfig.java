// Stand-in for cn.finalteam:galleryfinal (FunctionConfig).
package cn.finalteam.galleryfinal;

import java.util.ArrayList;

/**
 * The built config hands back none of the builder's settings, unlike GalleryFinal's
 * FunctionConfig, whose getters expose them.
 */
public class FunctionConfig implements Cloneable {
    private final Builder builder;

    private FunctionConfig(Builder builder) {
        this.builder = builder;
    }

    public static class Builder {
        private ArrayList<String> selected = new ArrayList<>();
        private boolean enableCamera, enableEdit, enableCrop, enablePreview;
        private int maxSize = 1;

        public Builder setSelected(ArrayList<String> selected) {
            if (selected != null) this.selected = selected;
            return this;
        }

        public Builder setEnableCamera(boolean enable) {
            enableCamera = enable;
            return this;
        }

        public Builder setEnableEdit(boolean enable) {
            enableEdit = enable;
            return this;
        }

        public Builder setEnableCrop(boolean enable) {
            enableCrop = enable;
            return this;
        }

        public Builder setEnablePreview(boolean enable) {
            enablePreview = enable;
            return this;
        }

        public Builder setMutiSelectMaxSize(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public FunctionConfig build() {
            return new FunctionConfig(this);
        }
    }
}
