/*
 * TeaserBean is a mutable bean implementation of Teaser. Its fields are filled through setters
 * after construction, and each getter returns the stored value unchanged. The protected
 * toStringHelper lists all four fields. Subclasses can append their own fields to it, while the
 * final toString always renders through it.
 */
package de.braretix.onx.common.shared.model;

import com.google.common.base.MoreObjects;

import javax.annotation.Nonnull;

public class TeaserBean<I, T extends Type> implements Teaser<I, T> {

    private static final long serialVersionUID = -3460650258217027811L;

    private I _id;
    private String _name;
    private String _logo;
    private T _type;

    @Override
    public I getId() {
        return this._id;
    }

    public void setId(final I id) {
        this._id = id;
    }

    @Override
    public String getName() {
        return this._name;
    }

    public void setName(final String name) {
        this._name = name;
    }

    @Override
    public String getLogo() {
        return this._logo;
    }

    public void setLogo(final String logo) {
        this._logo = logo;
    }

    @Override
    public T getType() {
        return this._type;
    }

    public void setType(final T type) {
        this._type = type;
    }

    @Nonnull
    protected MoreObjects.ToStringHelper toStringHelper() {
        return MoreObjects.toStringHelper(this).add("id", this._id).add("name", this._name).add("logo", this._logo)
                .add("type", this._type);
    }

    @Override
    public final String toString() {
        return toStringHelper().toString();
    }
}
