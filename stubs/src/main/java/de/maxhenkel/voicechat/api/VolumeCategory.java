// Stand-in for the Simple Voice Chat API's VolumeCategory (not served by any registry).
package de.maxhenkel.voicechat.api;

import javax.annotation.Nullable;

/** A volume slider sounds can be filed under. */
public record VolumeCategory(String getId, String getName, @Nullable String getNameTranslationKey,
        @Nullable String getDescription, @Nullable String getDescriptionTranslationKey) {

    /** Builds a category; id and name are required. */
    public static final class Builder {
        private String id;
        private String name;
        private String nameKey;
        private String description;
        private String descriptionKey;

        public Builder setId(String id) { this.id = id; return this; }
        public Builder setName(String name) { this.name = name; return this; }
        public Builder setNameTranslationKey(String key) { this.nameKey = key; return this; }
        public Builder setDescription(String description) { this.description = description; return this; }
        public Builder setDescriptionTranslationKey(String key) { this.descriptionKey = key; return this; }

        public VolumeCategory build() {
            if (id == null || name == null) throw new IllegalStateException("volume category needs an id and a name");
            return new VolumeCategory(id, name, nameKey, description, descriptionKey);
        }
    }
}
