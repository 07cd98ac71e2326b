package com.dalvevan.api.vfd.dto.model;

import com.dalvevan.api.RealmKey;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.NamedKey;

import org.apache.solr.client.solrj.beans.Field;

/**
 * A lightweight description of a library spec (type, name, reference, version, vendor, summary,
 * picture, whether it is in the custom library, and its search score), usable as the library
 * {@link Key} of the spec and, as the library's model searches hand it out, a {@link NamedKey}.
 * <p>
 * A library key has the type {@code "libraryreference_<specType>:<libraryReference>"} and the
 * version as its id, so its string form is {@code "libraryreference_<specType>:<libraryReference>:<version>"},
 * the form used in library resource URLs. A version that is not a number is kept in the type
 * ({@code "libraryreference_<specType>:<libraryReference>:<version>"}) with id 0.
 * <p>
 * Instances are also filled by the Solr binder through the no-argument constructor, so the key
 * parts are always computed from the fields.
 */
public class SpecDescriptionKey extends NamedKey {

    private static final long serialVersionUID = 1L;

    /** Prefix of the type of every library key. */
    public static final String KEY_TYPE_PREFIX = "libraryreference_";

    @Field("type")
    private String specType;

    @Field("name")
    private String name;

    @Field("id")
    private String libraryReference;

    @Field("version")
    private String version;

    @Field("vendor")
    private String vendorName;

    @Field("summary")
    private String summary;

    @Field("picture")
    private String picture;

    @Field("spec-custom")
    private boolean customLibrary;

    @Field("score")
    private float score;

    /**
     * For the Solr binder, which sets the fields afterwards.
     */
    public SpecDescriptionKey() {
        super(null, 0, null);
    }

    public SpecDescriptionKey(String specType, String name, String libraryReference, String version, String vendorName,
            String summary, String picture, boolean customLibrary) {
        super(keyType(specType, libraryReference, version), keyId(version), name);
        this.specType = specType;
        this.name = name;
        this.libraryReference = libraryReference;
        this.version = version;
        this.vendorName = vendorName;
        this.summary = summary;
        this.picture = picture;
        this.customLibrary = customLibrary;
    }

    /**
     * The library key of a spec: see the class comment for its form.
     */
    public static Key makeKey(String specType, String libraryReference, String version) {
        return new Key(keyType(specType, libraryReference, version), keyId(version));
    }

    /**
     * Splits a library key into {spec type, library reference, version}. The version is null when
     * the key has none. Returns null when the key is null or is not a library key.
     */
    public static String[] parseKey(Key key) {
        if (key == null || key.getType() == null) {
            return null;
        }
        String[] parts = parseKeyType(key.getType());
        if (parts == null) {
            return null;
        }
        if (parts.length == 3 && key.getId() == 0) {
            return parts;
        }
        String reference = parts.length == 3 ? parts[1] + ":" + parts[2] : parts[1];
        String version = key.getId() == 0 ? null : Long.toString(key.getId());
        return new String[] {parts[0], reference, version};
    }

    /**
     * Splits the text of a library key, "libraryreference_type:reference" optionally followed by
     * ":version", into its parts: {type, reference} or {type, reference, version}. The type ends
     * at the first colon and the version starts after the last one, so a reference may itself hold
     * colons only when a version follows. Returns null for null text, text without the prefix or
     * text without a colon.
     */
    public static String[] parseKeyType(String keyType) {
        if (keyType == null || !keyType.startsWith(KEY_TYPE_PREFIX)) {
            return null;
        }
        String body = keyType.substring(KEY_TYPE_PREFIX.length());
        int first = body.indexOf(':');
        if (first < 0) {
            return null;
        }
        String type = body.substring(0, first);
        int last = body.lastIndexOf(':');
        if (last == first) {
            return new String[] {type, body.substring(first + 1)};
        }
        return new String[] {type, body.substring(first + 1, last), body.substring(last + 1)};
    }

    private static String keyType(String specType, String libraryReference, String version) {
        String type = KEY_TYPE_PREFIX + specType + ":" + libraryReference;
        if (version != null && !version.isEmpty() && keyId(version) == 0) {
            type = type + ":" + version;
        }
        return type;
    }

    private static long keyId(String version) {
        if (version == null) {
            return 0;
        }
        try {
            return Long.parseLong(version.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public String getType() {
        return keyType(specType, libraryReference, version);
    }

    @Override
    public long getId() {
        return keyId(version);
    }

    @Override
    public boolean isEmpty() {
        return libraryReference == null || libraryReference.isEmpty();
    }

    @Override
    public String getAsString() {
        return getType() + ":" + getId();
    }

    @Override
    public RealmKey toRealmKey() {
        return new RealmKey(getType(), Long.toString(getId()));
    }

    public String getSpecType() {
        return specType;
    }

    public String getName() {
        return name;
    }

    public String getLibraryReference() {
        return libraryReference;
    }

    public String getVersion() {
        return version;
    }

    public String getVendorName() {
        return vendorName;
    }

    public String getSummary() {
        return summary;
    }

    public String getPicture() {
        return picture;
    }

    public boolean isCustomLibrary() {
        return customLibrary;
    }

    public float getScore() {
        return score;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Key)) {
            return false;
        }
        Key k = (Key) o;
        return getId() == k.getId() && getType().equals(k.getType());
    }

    @Override
    public int hashCode() {
        return getType().hashCode() * 31 + Long.hashCode(getId());
    }

    @Override
    public int compareTo(Key o) {
        int c = getType().compareTo(String.valueOf(o.getType()));
        return c != 0 ? c : Long.compare(getId(), o.getId());
    }

    @Override
    public String toString() {
        return getAsString();
    }
}
