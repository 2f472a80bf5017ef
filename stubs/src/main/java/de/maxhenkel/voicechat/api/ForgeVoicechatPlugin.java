// Stand-in for the Simple Voice Chat API's ForgeVoicechatPlugin annotation (not served by any registry).
package de.maxhenkel.voicechat.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a {@link VoicechatPlugin} class for the voice chat mod to find and construct. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ForgeVoicechatPlugin {
}
