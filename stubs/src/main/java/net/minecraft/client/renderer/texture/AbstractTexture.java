// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.texture.AbstractTexture (not served by any registry).
package net.minecraft.client.renderer.texture;

/** A texture known to the texture manager (not uploaded anywhere); keeps its filter settings. */
public abstract class AbstractTexture implements AutoCloseable {
    protected boolean f_117950_;
    protected boolean f_117951_;

    /** setFilter(blur, mipmap) */
    public void m_117960_(boolean blur, boolean mipmap) {
        this.f_117950_ = blur;
        this.f_117951_ = mipmap;
    }

    @Override
    public void close() { }
}
