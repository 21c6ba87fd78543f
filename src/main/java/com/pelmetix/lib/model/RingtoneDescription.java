package com.pelmetix.lib.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import java.io.File;

import tiny.lib.log.L;
import tiny.lib.misc.ExFactory;
import tiny.lib.misc.utils.StrUtils;

/**
 * Class for interpreting different ringtone Uris.
 */

public class RingtoneDescription implements Parcelable {

    /** Delimiter used for encoding ringtone Uri and title into one string */
    private static final String SPLITTER = "\0|\0";

    /**
     * Either field may be null. persist and parse handle both.
     */
    public String title;
    public Uri uri;

    /**
     * Order matters: findContentUri and resolveUri stop at the first store that matches, so
     * external is tried before internal.
     */
    private static final Uri[] MEDIA_STORES = {
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
    };

    public static final Parcelable.Creator<RingtoneDescription> CREATOR
            = new Parcelable.Creator<RingtoneDescription>() {
        public RingtoneDescription createFromParcel(Parcel in) {
            return new RingtoneDescription(in);
        }

        public RingtoneDescription[] newArray(int size) {
            return new RingtoneDescription[size];
        }
    };

    /**
     * A missing or empty scheme counts as file, so a bare path such as /sdcard/a.ogg is treated as
     * a file uri. Null does not count.
     */
    private static boolean isFileScheme(Uri uri) {

        if (uri == null) {
            return false;
        }

        String scheme = uri.getScheme();
        return (scheme == null || scheme.length() == 0 || "file".equals(scheme));
    }

    /**
     * Reverses persist: title + SPLITTER + uri, or just the uri. Only the first SPLITTER splits,
     * so a title that contains it does not survive the round trip. Returns null for null or empty
     * input.
     */
    public static RingtoneDescription parse(String in) {

        if (StrUtils.isNullOrEmpty(in)) {
            return null;
        }

        String optTitle = null, pathOrUri;

        // try to parse title splitter
        int firstSplitIdx = in.indexOf(SPLITTER);
        if (firstSplitIdx >= 0) {
            optTitle = in.substring(0, firstSplitIdx);
            pathOrUri = in.substring(firstSplitIdx + SPLITTER.length());
        } else {
            // plain uri
            pathOrUri = in;
        }

        // persist writes an empty title followed by the splitter. That title comes back as null
        // here, and a file uri then takes its last path segment as title.
        if (optTitle != null && optTitle.length() == 0) {
            // clear empty title
            optTitle = null;
        }
        Uri uri = null;
        // Nothing after the splitter gives a null uri.
        if (pathOrUri.length() > 0) {
            uri = Uri.parse(pathOrUri);
        }

        String title = optTitle;
        if (title == null && uri != null && isFileScheme(uri)) {
            title = uri.getLastPathSegment();
        }
        return new RingtoneDescription(title, uri);
    }

    // -------------------------------------------------------------
    // Constructor

    public RingtoneDescription(Uri ringtone) {
        // title stays null.
        uri = ringtone;
    }

    private RingtoneDescription(String title, Uri uri) {
        this.title = title;
        this.uri = uri;
    }

    private RingtoneDescription(Parcel in) {
        // Must read in the order writeToParcel writes: title, then uri.
        title = in.readString();
        uri = in.readParcelable(null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeParcelable(uri, 0);
    }

    // -------------------------------------------------------------
    // Persisting

    public String persist() {
        // A null title writes no splitter. With both fields null the result is an empty string,
        // which parse turns into null.
        StringBuilder sb = new StringBuilder();
        if (title != null) {
            sb.append(title);
            sb.append(SPLITTER);
        }
        if (uri != null) {
            sb.append(uri.toString());
        }
        return sb.toString();
    }

    // -------------------------------------------------------------
    // Misc

    @Override
    public String toString() {
        return String.valueOf(uri);
    }

    /**
     * Returns null when uri is null or RingtoneManager cannot resolve it.
     */
    public String getTitleFromUri() {
        if (uri == null) {
            return null;
        }
        Context context = ExFactory.getContext();
        Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
        if (ringtone == null) {
            return null;
        }
        return ringtone.getTitle(context);
    }

    private static String buildTitleFromParts(String dataTitle, String uri) {
        // check for file extension in path as they are unuseful
        if (uri != null) {
            // Only a dot after position 0 counts as an extension, so ".ogg" stays whole while
            // "pixie_dust.ogg" becomes "pixie_dust".
            int lastDotPos = uri.lastIndexOf('.');
            if (lastDotPos > 0) {
                uri = uri.substring(0, lastDotPos);
            }
        }

        if (dataTitle != null && uri != null) {
            int match = StrUtils.equalsNonStrict(dataTitle, uri);
            // For "Pixie Dust" and "pixie_dust", a score above 50 gives "Pixie Dust"; otherwise
            // "Pixie Dust (pixie_dust)". If both are null the result is "".
            if (match > 50) {
                // titles match, use only first part
                return dataTitle;
            } else {
                return dataTitle + " (" + uri + ")";
            }
        } else if (dataTitle != null) {
            return dataTitle;
        } else if (uri != null) {
            return uri;
        } else {
            return "";
        }
    }

    /**
     * Tries to resolve title for file Ringtone Uri (i.e. 'file://' scheme)
     * by scanning MediaStore.
     *
     * @return true on success or if a title is already set and not forced,
     *         false if uri does not correspond to any record in DB.
     */
    public boolean tryQueryTitleForFileUri(boolean force) {

        // only for file uri and valid title not set
        if (uri == null || !isFileScheme(uri)) {
            return false;
        }

        // A non-empty title returns true without a query unless force is set.
        if (!(title == null || title.length() == 0 || force)) {
            return true;
        }

        Uri cUri = findContentUri(uri);
        if (cUri == null) {
            return false;
        }
        String contentUriPart = cUri.toString();

        // find store id for source uri
        Uri store = null;
        for (Uri mediaStore : MEDIA_STORES) {
            if (contentUriPart.startsWith(mediaStore.toString())) {
                store = mediaStore;
                break;
            }
        }
        if (store == null) {
            return false;
        }

        // check if uri corresponds to any media store recs
        ContentResolver contentResolver = ExFactory.getContentResolver();
        String recId = cUri.getLastPathSegment();
        Cursor media = contentResolver.query(store, new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE },
                MediaStore.Audio.Media._ID + " = ?",
                new String[] { recId }, null);

        boolean result = false;
        if (media != null) {

            // Only the first row is read. The cursor is closed whether or not a row was found.
            if (media.moveToNext()) {
                String dataTitle = media.getString(media.getColumnIndex(MediaStore.Audio.Media.TITLE));

                // build title from media store title and file name
                title = buildTitleFromParts(dataTitle, uri.getLastPathSegment());

                L.d("QueryTitle found MediaStore title='" + title + "'");
                result = true;
            }

            media.close();
        }

        return result;
    }

    // --------------------------------------------------------------
    // Interpretation of Uris

    private static String makePath(String[] parts, int iStartPart) {
        StringBuilder path = new StringBuilder();
        for (int i = iStartPart; i < parts.length; ++i) {
            if (i > iStartPart) {
                path.append('/');
            }
            path.append(parts[i]);
        }

        return path.toString();
    }

    public static Uri findContentUri(Uri fileUri) {

        // A non-file uri, including null, comes back unchanged.
        if (!isFileScheme(fileUri)) {
            // not applicable
            return fileUri;
        }

        String path = fileUri.toString();
        final String fileScheme = "file://";

        if (path.startsWith(fileScheme)) {
            // crop 'file://' scheme
            path = path.substring(fileScheme.length());
        }

        // check file exists
        File srcFile = new File(path);
        // -1 marks a missing file. A missing or empty file drops the size condition.
        long dataSize = srcFile.exists() ? srcFile.length() : -1;

        // now we'll build different hierarchies from source path
        // to check if there are actual ringtone data in media store
        // for file uri provided by third apps like
        // file:///storage/sdcard0/media/audio/notifications/pixie_dust.ogg

        // *check directories to patterns* (matters both for dir path and file name)
        // %/audio/notifications/pixie_dust.ogg
        // %/notifications/pixie_dust.ogg
        // %/pixie_dust.ogg

        final String WILDCARD = "%";

        // split path with slash separator
        String[] pathParts = path.split("/");

        // build set of patterns for database search (%/xxx)
        String[] paramsFilter = new String[pathParts.length];
        // Example: /storage/a/b.ogg splits into "", storage, a, b.ogg and gives /storage/a/b.ogg,
        // %/storage/a/b.ogg, %/a/b.ogg, %/b.ogg. The first filter is the exact path, because the
        // leading empty part restores the slash.
        for (int i = 0, last = pathParts.length; i < last; ++i) {

            String partsAppended = makePath(pathParts, i);

            paramsFilter[i] = (i > 0 ? WILDCARD + "/" : "") + partsAppended;
        }

        // assemble resulting query filter clause
        StringBuilder clause = new StringBuilder();

        // firstly check for data file size match
        if (dataSize > 0) {
            clause.append(MediaStore.Audio.Media.SIZE).append('=').append(dataSize);
            // 1=0 is false, so the group is true only through the LIKE terms that follow, and each
            // term can start with OR. Example: size=1234 AND (1=0 OR data LIKE ? OR ...).
            clause.append(" AND (1=0");
        } else {
            clause.append("(1=0");
        }

        for (String v : paramsFilter) {
            // One placeholder per filter, so their count must stay equal to paramsFilter.length.
            // In LIKE, an underscore in a file name also matches any single character.
            clause.append(" OR " + MediaStore.Audio.Media.DATA + " LIKE ?");
        }
        clause.append(")");

        ContentResolver resolver = ExFactory.getContentResolver();

        Uri uri = null;
        for (Uri dir : MEDIA_STORES) {
            try {
                Cursor cursor = resolver.query(dir,
                        new String[]{MediaStore.Audio.Media._ID},
                        clause.toString(),
                        paramsFilter,
                        null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        // take the first matching record
                        uri = Uri.withAppendedPath(dir, cursor.getString(0));
                    }
                    cursor.close();
                }

                if (uri != null) {
                    // return first match scanning directories in order defined above
                    break;
                }
            } catch(Exception ignore) {
                // some stores fail the query; try the next one
            }
        }

        // null when no store matched or every query threw.
        return uri;
    }

    public Uri getContentUriOrAbsolute() {
        if (uri == null) {
            return null;
        }
        Uri contentUri = uri;
        if (isFileScheme(uri)) {
            contentUri = findContentUri(uri);
        }
        // Falls back to the stored uri when no MediaStore record matches.
        return contentUri != null ? contentUri : this.uri;
    }

    /**
     * @return Uri that is one of MediaStore or null.
     */
    public Uri getContentUri() {
        if (uri == null) {
            return null;
        }
        Uri contentUri = uri;
        if (isFileScheme(uri)) {
            contentUri = findContentUri(uri);
        }
        // A non-file uri is returned as is, so the result is null only for a file uri with no
        // match.
        return contentUri;
    }

    /**
     * Returns false only when matchUri does not start with the store. Otherwise it always fills rd
     * and returns true, even when no row is found.
     */
    private static boolean compareWithMediaStore(ContentResolver
                                                         cr, Uri store, Uri matchUri, RingtoneDescription rd) {

        if (!matchUri.toString().startsWith(store.toString())) {
            return false;
        }

        L.d("Ringtone " + matchUri.toString() + " is instance of " + store.toString());

        String recId = matchUri.getLastPathSegment();
        Cursor cs = cr.query(store, new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE},
                MediaStore.Audio.Media._ID + " = ?",
                new String[]{recId}, null);

        if (cs.moveToNext()) {
            String path = cs.getString(cs.getColumnIndex(MediaStore.Audio.Media.DATA));
            // Replaces the content uri with a file uri built from the DATA path.
            rd.uri = Uri.parse("file://" + path);
            String sysTitle = cs.getString(cs.getColumnIndex(MediaStore.Audio.Media.TITLE));

            rd.title = buildTitleFromParts(sysTitle, rd.uri != null ? rd.uri.getLastPathSegment() : null);
        } else {
            // When no row is found, the uri string itself becomes the title.
            rd.title = matchUri.toString();
            rd.uri = matchUri;
        }

        cs.close();
        return true;
    }

    public static RingtoneDescription resolveUri(ContentResolver contentResolver, Uri source) {

        RingtoneDescription rd = new RingtoneDescription(null, source);
        boolean resolved = false;

        // A file uri is kept as is and titled by its last path segment, with no MediaStore lookup.
        if (isFileScheme(source)) {
            rd.title = source.getLastPathSegment();
            rd.uri = source;
            resolved = true;
        }

        // check by different external MediaStores
        if (!resolved) {
            for (Uri store : MEDIA_STORES) {
                // The assignment inside the condition keeps the result for the fallback below.
                if ((resolved = compareWithMediaStore(contentResolver, store, source, rd))) {
                    break;
                }
            }
        }

        // Neither a file uri nor under any store, so the uri string becomes the title.
        if (!resolved) {
            rd.title = source.toString();
            rd.uri = source;
        }
        return rd;
    }
}
