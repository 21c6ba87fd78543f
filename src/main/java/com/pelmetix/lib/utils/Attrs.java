/*
 * Reads typed values from a view's XML AttributeSet and resolves resource references first. Most
 * static getters ask the set for a resource id under the given namespace and name. When that id is
 * nonzero they load the value through the context's Resources; otherwise they fall back to the
 * literal attribute value or to the caller's default. IAttrs offers the same getters on an object
 * that holds the context, the attribute set and a default namespace, so its name-only overloads
 * need no URI. get, getExi and getAndroid build that object, and the last two fix the namespace to
 * one of the two URIs declared here.
 */
package com.pelmetix.lib.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public final class Attrs {

    public static final String NS_ANDROID = "http://schemas.android.com/apk/res/android";

    /**
     * Namespace for the library's own attributes below; AttrsContext also starts with it as its
     * default prefix.
     */
    public static final String NS_EXI = "http://schemas.android.com/apk/lib/com.pelmetix.lib";


    /**
     * These constants are local names only; each getter pairs them with a namespace URI, either
     * passed in or taken from the IAttrs default.
     */
    public static final String ATTR_EXPANDABLE   = "expandable";

    public static final String ATTR_EXPANDED     = "expanded";

    public static final String ATTR_SUMMARY      = "summary";

    public static final String ATTR_SUFFIX       = "suffix";

    public static final String ATTR_PREFIX       = "prefix";

    public static final String ATTR_STEP         = "step";

    public static final String ATTR_MAX_VALUE    = "maxValue";

    public static final String ATTR_MIN_VALUE    = "minValue";

    public static final String ATTR_DEFAULT_VALUE= "defaultValue";

    public static final String ATTR_ENTRY_VALUES = "entryValues";

    public static final String ATTR_ENTRIES      = "entries";

    public static final String ATTR_HIDE_RESET   = "hideReset";

    /**
     * Accessor bound to one context and one attribute set; every getter has two overloads, one
     * taking an explicit namespace URI and one using the prefix set by setDefaultPrefix.
     */
    public static interface IAttrs {

        /**
         * Sets the namespace used by every name-only overload from then on; earlier results are
         * not affected.
         */
        public void setDefaultPrefix(String defaultPrefix);

        public int getResource(String name, int defaultValue);
        public int getResource(String uri, String name, int defaultValue);
        public String getString(String name);
        public String getString(String uri, String name);
        public int getInt(String name, int defaultValue);
        public int getInt(String uri, String name, int defaultValue);
        public Drawable getDrawable(String name);
        public Drawable getDrawable(String uri, String name);
        public float getFloat(String name, float defaultValue);
        public float getFloat(String uri, String name, float defaultValue);
        public boolean getBoolean(String name, boolean defaultValue);
        public boolean getBoolean(String uri, String name, boolean defaultValue);
        public int getColor(String name, int defaultValue);
        public int getColor(String uri, String name, int defaultValue);
        public float getDimen(String name, float defaultValue);
        public float getDimen(String uri, String name, float defaultValue);
        /**
         * Both array getters return null unless the attribute is a resource reference; a literal
         * value is never split into elements.
         */
        public String[] getStringArray(String uri, String name);
        public String[] getStringArray(String name);
        public int[] getIntArray(String uri, String name);
        public int[] getIntArray(String name);

    }

    /**
     * Builds the accessor and then replaces its starting namespace with defaultUri, so name-only
     * calls on the returned object use defaultUri from the first call.
     */
    public static IAttrs get(Context context, AttributeSet attrs, String defaultUri) {
        IAttrs ret = new AttrsContext(context, attrs);
        ret.setDefaultPrefix(defaultUri);
        return ret;
    }

    public static IAttrs getExi(Context context, AttributeSet attrs) {
        return get(context, attrs, NS_EXI);
    }

    public static IAttrs getAndroid(Context context, AttributeSet attrs) {
        return get(context, attrs, NS_ANDROID);
    }
    

    /**
     * Only this getter returns the reference id itself instead of the value it points to; a
     * literal or missing attribute yields defaultValue.
     */
    public static int getResource(AttributeSet attrs, String uri, String name, int defaultValue) {
        return attrs.getAttributeResourceValue(uri, name, defaultValue);
    }

    public static String getString(Context context, AttributeSet attrs, String uri, String name) {
        String ret = null;
        // Zero is used as the "not a reference" marker, since 0 is never a valid Android resource
        // id.
        final int resId = attrs.getAttributeResourceValue(uri, name, 0);
        if (resId != 0)
            ret = context.getString(resId);
        else
            ret = attrs.getAttributeValue(uri, name);
        return ret;
    }

    public static int getInt(Context context, AttributeSet attrs, String uri, String name, int defaultValue) {
        int ret = 0;
        // A reference such as @integer/x is loaded with getInteger; defaultValue only applies in
        // the literal branch, when the attribute is not a reference.
        final int resId = attrs.getAttributeResourceValue(uri, name, 0);
        if (resId != 0)
            ret = context.getResources().getInteger(resId);
        else
            ret = attrs.getAttributeIntValue(uri, name, defaultValue);
        return ret;
    }
    
    /**
     * There is no literal fallback here: the result is null unless the attribute references a
     * drawable, so callers must check for null.
     */
    @SuppressWarnings("deprecation")
    public static Drawable getDrawable(Context context, AttributeSet attrs, String uri, String name) {
        Drawable ret = null;
        final int resId = attrs.getAttributeResourceValue(uri, name, 0);
        if (resId != 0)
            ret = context.getResources().getDrawable(resId);
        
        return ret;
    }
    
    /**
     * Unlike its neighbours, this getter never follows a resource reference; it reads the literal
     * float or returns defaultValue.
     */
    public static float getFloat(Context context, AttributeSet attrs, String uri, String name, float defaultValue) {
        return attrs.getAttributeFloatValue(uri, name, defaultValue);
    }
    
    public static boolean getBoolean(Context context, AttributeSet attrs, String uri, String name, boolean defaultValue) {
        boolean ret = false;
        final int resId = attrs.getAttributeResourceValue(uri, name, 0);
        if (resId != 0)
            ret = context.getResources().getBoolean(resId);
        else
            ret = attrs.getAttributeBooleanValue(uri, name, defaultValue);
        return ret;
    }

    @SuppressWarnings("deprecation")
    public static int getColor(Context context, AttributeSet attrs, String uri, String name, int defaultValue) {
        int ret = 0;
        // A referenced color comes back as its resolved ARGB int; otherwise the attribute's
        // literal is read as an int.
        final int resId = attrs.getAttributeResourceValue(uri, name, 0);
        if (resId != 0)
            ret = context.getResources().getColor(resId);
        else
            ret = attrs.getAttributeIntValue(uri, name, defaultValue);
        return ret;
    }
    
    public static float getDimen(Context context, AttributeSet attrs, String uri, String name, float defaultValue) {
        float ret = 0;
        // A referenced dimension is returned in pixels, because getDimension converts it using the
        // current display metrics; the literal fallback is returned as parsed, with no unit
        // conversion.
        final int resId = attrs.getAttributeResourceValue(uri, name, 0);
        if (resId != 0)
            ret = context.getResources().getDimension(resId);
        else
            ret = attrs.getAttributeFloatValue(uri, name, defaultValue);
        return ret;
    }
    
    public static String[] getStringArray(Context context, AttributeSet attrs, String uri, String name) {
        String[] ret = null;
        final int resId = attrs.getAttributeResourceValue(uri, name, 0);
        if (resId != 0)
            ret = context.getResources().getStringArray(resId);
        return ret;
    }
    
    public static int[] getIntArray(Context context, AttributeSet attrs, String uri, String name) {
        int[] ret = null;
        final int resId = attrs.getAttributeResourceValue(uri, name, 0);
        if (resId != 0)
            ret = context.getResources().getIntArray(resId);
        return ret;
    }

}
