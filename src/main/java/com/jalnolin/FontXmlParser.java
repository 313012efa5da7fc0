/*
 * Reads a font-family XML resource with a pull parser and turns it into one of two results: a
 * provider request (authority, package, query and decoded certificate sets) or an array of local
 * font files, each with weight, italic flag, collection index, variation settings and resource id.
 * parseRoot moves the parser to the first start tag and hands off to parseFontFamily, which checks
 * the tag and calls parseFamilyElement. That method reads the family attributes, then either skips
 * the children or walks them, sending each font start tag to parseFontElement and any other
 * element to skipElement. Attributes are always read while the parser still sits on the owning
 * start tag, because Xml.asAttributeSet views the parser's current position.
 */
package com.jalnolin;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.Base64;
import android.util.Xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FontXmlParser {
    /**
     * Returns whatever parseFontFamily returns, including null, and throws when END_DOCUMENT comes
     * before any start tag, as in a document with no elements.
     */
    public static FontResult parseRoot(XmlPullParser parser, Resources resources) throws XmlPullParserException, IOException {
        int i;
        // Advance to the first START_TAG (2) or END_DOCUMENT (1)
        do {
            i = parser.next();
        } while (i != 2 && i != 1);
        if (i != 2) {
            throw new XmlPullParserException("No start tag found");
        }
        return parseFontFamily(parser, resources);
    }

    /**
     * Returns one list of decoded byte arrays per certificate set. A zero id or an empty array
     * gives an empty list. Only entry 0's type decides the layout: if it is a reference, each
     * entry is read as the id of a string array and gives one set, with zero ids skipped, so three
     * references give up to three sets; otherwise the array itself is read as one string array and
     * gives exactly one set.
     */
    public static List<List<byte[]>> loadCertificates(Resources resources, int arrayResId) {
        if (arrayResId == 0) {
            return Collections.emptyList();
        }
        TypedArray typedArray = resources.obtainTypedArray(arrayResId);
        try {
            if (typedArray.length() == 0) {
                List<List<byte[]>> emptyList = Collections.emptyList();
                return emptyList;
            }
            ArrayList arrayList = new ArrayList();
            // Type 1 means the array holds references to further string arrays
            if (getArrayType(typedArray, 0) == 1) {
                for (int i = 0; i < typedArray.length(); i++) {
                    int resourceId = typedArray.getResourceId(i, 0);
                    if (resourceId != 0) {
                        arrayList.add(decodeBase64Array(resources.getStringArray(resourceId)));
                    }
                }
            } else {
                arrayList.add(decodeBase64Array(resources.getStringArray(arrayResId)));
            }
            return arrayList;
        } finally {
            // Recycled in finally so the TypedArray is released even when decoding throws.
            typedArray.recycle();
        }
    }

    /**
     * Decodes each string with the default Base64 flags and keeps input order; a malformed string
     * makes Base64.decode throw IllegalArgumentException, failing the whole call.
     */
    public static List<byte[]> decodeBase64Array(String[] stringArray) {
        ArrayList arrayList = new ArrayList();
        for (String str : stringArray) {
            arrayList.add(Base64.decode(str, 0));
        }
        return arrayList;
    }

    public static FontResult parseFontFamily(XmlPullParser parser, Resources resources) throws XmlPullParserException, IOException {
        // require throws unless the parser is on a START_TAG named font-family, so a root element
        // with another name fails here.
        parser.require(2, null, "font-family");
        if (parser.getName().equals("font-family")) {
            return parseFamilyElement(parser, resources);
        }
        skipElement(parser);
        return null;
    }

    /**
     * Uses the provider path only when authority, package and query are all present; if any is
     * missing, the family is built from its font children and the result is null when there are
     * none.
     */
    public static FontResult parseFamilyElement(XmlPullParser parser, Resources resources) throws XmlPullParserException, IOException {
        TypedArray obtainAttributes = resources.obtainAttributes(Xml.asAttributeSet(parser), FontResourceAttrs.familyAttrs);
        String str = obtainAttributes.getString(FontResourceAttrs.familyProviderAuthority);
        String str2 = obtainAttributes.getString(FontResourceAttrs.familyProviderPackage);
        String str3 = obtainAttributes.getString(FontResourceAttrs.familyProviderQuery);
        int resourceId = obtainAttributes.getResourceId(FontResourceAttrs.familyProviderCerts, 0);
        // Fetch strategy defaults to 1 and timeout to 500 when absent; the system font family may
        // be null.
        int integer = obtainAttributes.getInteger(FontResourceAttrs.familyFetchStrategy, 1);
        int integer2 = obtainAttributes.getInteger(FontResourceAttrs.familyFetchTimeout, 500);
        String string = obtainAttributes.getString(FontResourceAttrs.familySystemFontFamily);
        boolean z = str != null && str2 != null && str3 != null;
        // Recycled before any parser.next call, since the attributes belong to the current start
        // tag.
        obtainAttributes.recycle();
        if (z) {
            // Provider path ignores the children; the loop stops on the family's END_TAG.
            while (parser.next() != 3) {
                skipElement(parser);
            }
            List<List<byte[]>> loadCertificates = loadCertificates(resources, resourceId);
            // The fetch strategy goes in as the second argument and the timeout as the third, so
            // getStyle returns the strategy and getWeight the timeout; with neither attribute set
            // they give 1 and 500.
            return new FontFamilyResult(new FontRequest(str, str2, str3, loadCertificates), integer, integer2, string);
        }
        ArrayList arrayList = new ArrayList();
        while (parser.next() != 3) {
            // Only start tags are acted on; text and other events between children are passed
            // over.
            if (parser.getEventType() == 2) {
                if (parser.getName().equals("font")) {
                    arrayList.add(parseFontElement(parser, resources));
                } else {
                    skipElement(parser);
                }
            }
        }
        if (arrayList.isEmpty()) {
            return null;
        }
        // Fonts keep document order.
        return new FontFamilyFiles((FontFile[]) arrayList.toArray(new FontFile[0]));
    }

    /**
     * Each attribute prefers the app-namespace index and falls back to the android one when the
     * former has no value. Defaults are weight 400, collection index 0 and resource id 0. Italic
     * is true only for style value 1, so 0 or 2 gives false.
     */
    public static FontFile parseFontElement(XmlPullParser parser, Resources resources) throws XmlPullParserException, IOException {
        TypedArray obtainAttributes = resources.obtainAttributes(Xml.asAttributeSet(parser), FontResourceAttrs.fontAttrs);
        int weight = obtainAttributes.getInt(obtainAttributes.hasValue(FontResourceAttrs.fontWeight) ? FontResourceAttrs.fontWeight : FontResourceAttrs.androidFontWeight, 400);
        boolean z = 1 == obtainAttributes.getInt(obtainAttributes.hasValue(FontResourceAttrs.fontStyle) ? FontResourceAttrs.fontStyle : FontResourceAttrs.androidFontStyle, 0);
        int i = obtainAttributes.hasValue(FontResourceAttrs.ttcIndex) ? FontResourceAttrs.ttcIndex : FontResourceAttrs.androidTtcIndex;
        int strictIndex = obtainAttributes.hasValue(FontResourceAttrs.fontVariationSettings) ? FontResourceAttrs.fontVariationSettings : FontResourceAttrs.androidFontVariationSettings;
        String string = obtainAttributes.getString(strictIndex);
        int i2 = obtainAttributes.getInt(i, 0);
        int i3 = obtainAttributes.hasValue(FontResourceAttrs.font) ? FontResourceAttrs.font : FontResourceAttrs.androidFont;
        int resourceId = obtainAttributes.getResourceId(i3, 0);
        // The same font attribute is read twice, as a resource id and as its string form, either
        // of which may be absent.
        String string2 = obtainAttributes.getString(i3);
        obtainAttributes.recycle();
        // Consumes nested content so the caller's loop resumes after this font's END_TAG.
        while (parser.next() != 3) {
            skipElement(parser);
        }
        return new FontFile(string2, weight, z, string, i2, resourceId);
    }

    // Skips the current element including all nested children, tracking depth via START_TAG (2) and END_TAG (3)
    public static void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Depth starts at 1 because the caller is on the element's START_TAG; for <a><b/></a>
        // entered at a, depth becomes 2 at b's start, 1 at b's end and 0 at a's end, leaving a's
        // END_TAG consumed.
        int i = 1;
        while (i > 0) {
            int next = parser.next();
            if (next != 2) {
                if (next == 3) {
                    i--;
                }
            } else {
                i++;
            }
        }
    }

    public static class TypedArrayHelper {
        public static int getType(TypedArray typedArray, int i) {
            return typedArray.getType(i);
        }
    }
    /**
     * Provider result; variationSettings receives the fourth constructor argument, which
     * parseFamilyElement fills with the system font family attribute.
     */
    public static final class FontFamilyResult implements FontResult {
        public final FontRequest mFamily;
        public final int mResultCode;
        public final int mWeight;
        public final String variationSettings;

        public FontFamilyResult(FontRequest fontRequest, int i, int i2, String str) {
            this.mFamily = fontRequest;
            this.mResultCode = i;
            this.mWeight = i2;
            this.variationSettings = str;
        }

        public int getStyle() {
            return this.mResultCode;
        }

        public FontRequest getFamily() {
            return this.mFamily;
        }

        public String getVariationSettings() {
            return this.variationSettings;
        }

        public int getWeight() {
            return this.mWeight;
        }
    }
    /**
     * Local-files result; the constructor stores the array reference and getFonts returns that
     * same array.
     */
    public static final class FontFamilyFiles implements FontResult {
        public final FontFile[] mFonts;

        public FontFamilyFiles(FontFile[] fontFileArr) {
            this.mFonts = fontFileArr;
        }

        public FontFile[] getFonts() {
            return this.mFonts;
        }
    }
    /**
     * Holds one font entry as read by parseFontElement; resourceId is 0 when the font attribute
     * held no resource reference.
     */
    public static final class FontFile {
        public final String fileName;
        public final boolean italic;
        public final int resourceId;
        public final int ttcIndex;
        public final String variationSettings;
        public final int weight;

        public FontFile(String str, int i, boolean z, String str2, int i2, int i3) {
            this.fileName = str;
            this.weight = i;
            this.italic = z;
            this.variationSettings = str2;
            this.ttcIndex = i2;
            this.resourceId = i3;
        }

        public String getFileName() {
            return this.fileName;
        }

        public int getResourceId() {
            return this.resourceId;
        }

        public int getTtcIndex() {
            return this.ttcIndex;
        }

        public String getVariationSettings() {
            return this.variationSettings;
        }

        public int getWeight() {
            return this.weight;
        }

        public boolean isItalic() {
            return this.italic;
        }
    }
    /**
     * Has no members; FontFamilyResult and FontFamilyFiles implement it, so a holder of a
     * FontResult must check the concrete type.
     */
    public interface FontResult {
    }

    /**
     * Returns the TypedValue type code of entry i; loadCertificates compares it with 1, the
     * reference type.
     */
    public static int getArrayType(TypedArray typedArray, int i) {
        return TypedArrayHelper.getType(typedArray, i);
    }
}
