package com.ralreza.tacz_sewv.client.fpas;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * One animation clip from a Bedrock animation JSON, parsed for CPU sampling: per-bone rotation + position
 * keyframe channels.
 *
 * <p>Keys store the {@code post} value of OBJECT keys (falling back to {@code pre}); a {@code lerp_mode} of
 * {@code catmullrom} flags the key as Catmull–Rom. Linear samples lerp each component, Catmull–Rom stretches run a
 * unit Catmull–Rom, holding the first/last key outside its span (no extrapolation).
 */
public final class BedrockClip {

  /**
   * The keyframe channels a bone can key.
   */
  public enum Channel {
    ROTATION,
    POSITION
  }

  /**
   * One decoded keyframe: {@code t} in seconds, {@code v} the post value, {@code catmull} whether the key
   * interpolates as a Catmull–Rom vector.
   */
  private record Key(float t, float[] v, boolean catmull) {
  }

  private final Map<String, Map<Channel, Key[]>> bones;
  private final float length;

  /**
   * Every Key[] here is non-empty and sorted because putChannel drops empty channels. A clip with
   * no keyed bones therefore has length 0.
   */
  private BedrockClip(Map<String, Map<Channel, Key[]>> bones) {
    this.bones = bones;
    float last = 0f;
    for (Map<Channel, Key[]> channels : bones.values()) {
      for (Key[] keys : channels.values()) {
        last = Math.max(last, keys[keys.length - 1].t);
      }
    }
    this.length = last;
  }

  /**
   * Clip length in seconds (last keyframe of any channel).
   */
  public float length() {
    return length;
  }

  /**
   * Parses every clip in a Bedrock animation file, keyed by its short name (the part after the last dot of the
   * animation's name).
   */
  public static Map<String, BedrockClip> parse(java.io.Reader reader) {
    Map<String, BedrockClip> out = new LinkedHashMap<>();
    // Malformed JSON or a missing "animations" object throws, which fails the whole file rather
    // than one clip.
    JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
    JsonObject anims = root.getAsJsonObject("animations");
    for (Map.Entry<String, JsonElement> a : anims.entrySet()) {
      JsonObject bonesJson = a.getValue().getAsJsonObject().getAsJsonObject("bones");
      Map<String, Map<Channel, Key[]>> bones = new HashMap<>();
      if (bonesJson != null) {
        for (Map.Entry<String, JsonElement> b : bonesJson.entrySet()) {
          Map<Channel, Key[]> channels = new HashMap<>();
          JsonObject bone = b.getValue().getAsJsonObject();
          putChannel(channels, Channel.ROTATION, bone.get("rotation"));
          putChannel(channels, Channel.POSITION, bone.get("position"));
          if (!channels.isEmpty()) {
            bones.put(b.getKey(), channels);
          }
        }
      }
      String name = a.getKey();
      int dot = name.lastIndexOf('.');
      // A short name that repeats replaces the earlier clip and keeps that clip's position. For
      // example, "animation.gun.fire" is stored as "fire".
      out.put(dot >= 0 ? name.substring(dot + 1) : name, new BedrockClip(bones));
    }
    return out;
  }

  // "rotation"/"position" nodes are either a bare [x,y,z] (constant) or a {"<t>": value} keyframe map.
  private static void putChannel(
      Map<Channel, Key[]> channels, Channel channel, @Nullable JsonElement json) {
    if (json == null) {
      return;
    }
    List<Key> keys = new ArrayList<>();
    if (json.isJsonArray()) {
      // A bare array becomes a single key at t = 0, so sample returns that value at every time.
      keys.add(new Key(0f, vec(json), false));
    } else {
      for (Map.Entry<String, JsonElement> k : json.getAsJsonObject().entrySet()) {
        // A non-numeric time key throws NumberFormatException and aborts the parse.
        float t = Float.parseFloat(k.getKey());
        JsonElement v = k.getValue();
        if (v.isJsonArray()) {
          keys.add(new Key(t, vec(v), false));
        } else {
          JsonObject o = v.getAsJsonObject();
          JsonElement post = o.has("post") ? o.get("post") : o.get("pre");
          boolean catmull = o.has("lerp_mode") && "catmullrom".equals(o.get("lerp_mode").getAsString());
          keys.add(new Key(t, vec(post), catmull));
        }
      }
    }
    if (keys.isEmpty()) {
      return;
    }
    // JSON key order is text order, not time order, so sorting is required before sample scans and
    // before length reads the last key. The sort is stable, so equal times keep file order.
    keys.sort((x, y) -> Float.compare(x.t, y.t));
    channels.put(channel, keys.toArray(new Key[0]));
  }

  // Component-wise read; any non-numeric component is treated as 0 rather than failing the whole clip parse.
  private static float[] vec(JsonElement json) {
    JsonArray arr = json.getAsJsonArray();
    float[] v = new float[3];
    // Missing components stay 0 and components past the third are ignored.
    for (int i = 0; i < 3 && i < arr.size(); i++) {
      JsonElement e = arr.get(i);
      try {
        v[i] = e.getAsFloat();
      } catch (NumberFormatException | UnsupportedOperationException ignored) {
        v[i] = 0f; // non-numeric component stays 0
      }
    }
    return v;
  }

  /**
   * Samples one channel of a bone at time {@code t} seconds (held at the ends, no extrapolation), or
   * {@code null} if the clip doesn't key that bone/channel. Linear components lerp; a Catmull–Rom stretch
   * runs a unit Catmull–Rom vector interpolation.
   */
  @Nullable
  public float[] sample(String bone, Channel channel, float t) {
    Map<Channel, Key[]> channels = bones.get(bone);
    Key[] keys = channels == null ? null : channels.get(channel);
    if (keys == null) {
      return null;
    }
    if (t <= keys[0].t) {
      // Returned arrays are clones so callers can modify them without changing the stored keys.
      return keys[0].v.clone();
    }
    int last = keys.length - 1;
    if (t >= keys[last].t) {
      return keys[last].v.clone();
    }
    int i = 0;
    // This linear scan always stops, because t is below the last key's time at this point.
    while (keys[i + 1].t < t) {
      i++;
    }
    Key a = keys[i];
    Key b = keys[i + 1];
    float span = b.t - a.t;
    float u = span <= 0f ? 1f : (t - a.t) / span;
    float[] out = new float[3];
    // If either end of the segment is flagged catmull, the whole segment uses Catmull–Rom.
    if (!a.catmull && !b.catmull) {
      for (int c = 0; c < 3; c++) {
        out[c] = a.v[c] + (b.v[c] - a.v[c]) * u;
      }
    } else {
      // At the first or last segment the missing neighbour is clamped to the endpoint itself.
      float[] p0 = keys[Math.max(i - 1, 0)].v;
      float[] p3 = keys[Math.min(i + 2, last)].v;
      for (int c = 0; c < 3; c++) {
        out[c] = catmull(p0[c], a.v[c], b.v[c], p3[c], u);
      }
    }
    return out;
  }

  /**
   * Unit (endpoint t = 0/1) uniform Catmull–Rom of the component through p0..p3.
   */
  private static float catmull(float p0, float p1, float p2, float p3, float u) {
    // At u = 0 this yields p1, and at u = 1 the p0, p1 and p3 terms cancel, leaving exactly p2.
    float u2 = u * u;
    float u3 = u2 * u;
    return 0.5f
        * (2f * p1
        + (p2 - p0) * u
        + (2f * p0 - 5f * p1 + 4f * p2 - p3) * u2
        + (3f * p1 - p0 - 3f * p2 + p3) * u3);
  }
}
