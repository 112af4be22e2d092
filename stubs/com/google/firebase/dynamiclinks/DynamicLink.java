// Stand-in for Firebase Dynamic Links' link and its builders (not served).
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class DynamicLink {
    private final Uri uri;

    DynamicLink(Uri uri) {
        this.uri = uri;
    }

    /** The link as a Uri: https://<prefix>/?link=<link>&amv=<minimum version>. */
    public Uri getUri() {
        return uri;
    }

    /** Android parameters: the minimum app version. */
    public static class AndroidParameters {
        final int minVersion;

        AndroidParameters(int minVersion) {
            this.minVersion = minVersion;
        }

        public static class Builder {
            private int minVersion;

            /** Sets the minimum version. */
            public Builder setMinimumVersion(int minVersion) {
                this.minVersion = minVersion;
                return this;
            }

            public AndroidParameters build() {
                return new AndroidParameters(minVersion);
            }
        }
    }

    /** The link builder. */
    public static class Builder {
        private String domainUriPrefix;
        private AndroidParameters androidParameters;
        private Uri link;

        /** Sets the domain prefix. */
        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        /** Sets the Android parameters. */
        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        /** Sets the deep link. */
        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        /** Builds the link. */
        public DynamicLink buildDynamicLink() {
            Uri.Builder uri = Uri.parse("https://" + domainUriPrefix + "/").buildUpon()
                    .appendQueryParameter("link", link.toString());
            if (androidParameters != null) {
                uri.appendQueryParameter("amv", Integer.toString(androidParameters.minVersion));
            }
            return new DynamicLink(uri.build());
        }
    }
}
