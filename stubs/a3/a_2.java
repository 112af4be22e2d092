// Stand-in for Firebase Dynamic Links' link and its builders (not served; obfuscated names as called).
package a3;

import android.net.Uri;

public class a_2 {
    private final Uri uri;

    a_2(Uri uri) {
        this.uri = uri;
    }

    /** The link as a Uri: https://<prefix>/?link=<link>&amv=<minimum version>. */
    public Uri a() {
        return uri;
    }

    /** Android parameters: the minimum app version. */
    public static class b {
        final int minVersion;

        b(int minVersion) {
            this.minVersion = minVersion;
        }

        public static class a_3 {
            private int minVersion;

            /** Sets the minimum version. */
            public a_3 b(int minVersion) {
                this.minVersion = minVersion;
                return this;
            }

            public b a() {
                return new b(minVersion);
            }
        }
    }

    /** The link builder. */
    public static class c {
        private String domainUriPrefix;
        private b androidParameters;
        private Uri link;

        /** Sets the domain prefix. */
        public c c(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        /** Sets the Android parameters. */
        public c b(b androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        /** Sets the deep link. */
        public c d(Uri link) {
            this.link = link;
            return this;
        }

        /** Builds the link. */
        public a_2 a() {
            Uri.Builder uri = Uri.parse("https://" + domainUriPrefix + "/").buildUpon()
                    .appendQueryParameter("link", link.toString());
            if (androidParameters != null) {
                uri.appendQueryParameter("amv", Integer.toString(androidParameters.minVersion));
            }
            return new a_2(uri.build());
        }
    }
}
