/*
 * Implements Attrs.IAttrs by holding a context, an attribute set and a default namespace, and it
 * forwards every getter to the matching static method in Attrs. The name-only overloads substitute
 * the stored namespace and call the URI overload, so both paths share one lookup. The namespace
 * starts as the library's own URI and can be changed at any time through setDefaultPrefix; each
 * later name-only call reads the current value.
 */
package com.pelmetix.lib.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

class AttrsContext implements Attrs.IAttrs {

    private Context     context;

    /**
     * Not copied: each getter queries this set again, so results reflect the set at the moment of
     * the call.
     */
    private AttributeSet attrs;

    /**
     * Namespace for the name-only overloads; whatever is stored, null included, is passed on
     * unchanged to the attribute set.
     */
    private String      defaultPrefix;

    public AttrsContext(Context context, AttributeSet attrs) {
        this.context = context;
        this.attrs = attrs;
        // Defaults to the library namespace, so an instance used without setDefaultPrefix still
        // reads the custom attributes.
        this.defaultPrefix = Attrs.NS_EXI;
    }

    @Override
    public void setDefaultPrefix(String defaultPrefix) {
        this.defaultPrefix = defaultPrefix;
    }

    @Override
    public int getResource(String uri, String name, int defaultValue) {
        return Attrs.getResource(this.attrs, uri, name, defaultValue);
    }

    @Override
    public String getString(String uri, String name) {
        return Attrs.getString(this.context, this.attrs, uri, name);
    }

    @Override
    public int getInt(String uri, String name, int defaultValue) {
        return Attrs.getInt(this.context, this.attrs, uri, name, defaultValue);
    }
    
    @Override
    public Drawable getDrawable(String uri, String name) {
        return Attrs.getDrawable(context, attrs, uri, name);
    }

    @Override
    public float getFloat(String uri, String name, float defaultValue) {
        return Attrs.getFloat(this.context, this.attrs, uri, name, defaultValue);
    }

    @Override
    public boolean getBoolean(String uri, String name, boolean defaultValue) {
        return Attrs.getBoolean(this.context, this.attrs, uri, name, defaultValue);
    }

    @Override
    public int getColor(String uri, String name, int defaultValue) {
        return Attrs.getColor(this.context, this.attrs, uri, name, defaultValue);
    }

    @Override
    public float getDimen(String uri, String name, float defaultValue) {
        return Attrs.getDimen(this.context, this.attrs, uri, name, defaultValue);
    }

    @Override
    public String[] getStringArray(String uri, String name) {
        return Attrs.getStringArray(this.context, this.attrs, uri, name);
    }

    @Override
    public int[] getIntArray(String uri, String name) {
        return Attrs.getIntArray(this.context, this.attrs, uri, name);
    }

    /**
     * From here on each name-only overload supplies defaultPrefix and dispatches to the URI
     * overload above; for example, getInt("step", 1) with the starting prefix reads step in the
     * library namespace and yields 1 when it is absent.
     */
    @Override
    public int getResource(String name, int defaultValue) {
        return getResource(defaultPrefix, name, defaultValue);
    }

    @Override
    public String getString(String name) {
        return getString(defaultPrefix, name);
    }

    @Override
    public int getInt(String name, int defaultValue) {
        return getInt(defaultPrefix, name, defaultValue);
    }

    @Override
    public Drawable getDrawable(String name) {
        return getDrawable(defaultPrefix, name);
    }

    @Override
    public float getFloat(String name, float defaultValue) {
        return getFloat(defaultPrefix, name, defaultValue);
    }

    @Override
    public boolean getBoolean(String name, boolean defaultValue) {
        return getBoolean(defaultPrefix, name, defaultValue);
    }

    @Override
    public int getColor(String name, int defaultValue) {
        return getColor(defaultPrefix, name, defaultValue);
    }

    @Override
    public float getDimen(String name, float defaultValue) {
        return getDimen(defaultPrefix, name, defaultValue);
    }

    @Override
    public String[] getStringArray(String name) {
        return getStringArray(defaultPrefix, name);
    }
    
    @Override
    public int[] getIntArray(String name) {
        return getIntArray(defaultPrefix, name);
    }

}
