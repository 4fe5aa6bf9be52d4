package androidx.webkit;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for androidx.webkit's WebViewAssetLoader (androidx.webkit is not served by Maven
 * Central). Written from the app's calls: https://appassets.androidplatform.net/&lt;path&gt; requests
 * are answered from the directory registered for the longest matching path prefix; a path that
 * leaves the directory or names no file gets no response.
 */
public final class WebViewAssetLoader {
    public static final String DEFAULT_DOMAIN = "appassets.androidplatform.net";

    public interface PathHandler {
        WebResourceResponse handle(String path);
    }

    private final List<String> paths;
    private final List<PathHandler> handlers;

    private WebViewAssetLoader(List<String> paths, List<PathHandler> handlers) {
        this.paths = paths;
        this.handlers = handlers;
    }

    public WebResourceResponse shouldInterceptRequest(Uri url) {
        if (!"https".equals(url.getScheme()) || !DEFAULT_DOMAIN.equals(url.getAuthority())) {
            return null;
        }
        String path = url.getPath() == null ? "" : url.getPath();
        for (int i = 0; i < paths.size(); i++) {
            // Returns the first prefix match's result even when it is null, whereas androidx's
            // loader goes on to the next matching handler.
            if (path.startsWith(paths.get(i))) {
                return handlers.get(i).handle(path.substring(paths.get(i).length()));
            }
        }
        return null;
    }

    public static final class Builder {
        private final List<String> paths = new ArrayList<>();
        private final List<PathHandler> handlers = new ArrayList<>();

        /** Handlers are tried in the order they were added. */
        public Builder addPathHandler(String path, PathHandler handler) {
            // There is no slash check here, whereas androidx throws IllegalArgumentException
            // unless the path starts and ends with a slash.
            paths.add(path);
            handlers.add(handler);
            return this;
        }

        public WebViewAssetLoader build() {
            return new WebViewAssetLoader(paths, handlers);
        }
    }

    /** Serves the files under one directory of the app's internal storage. */
    public static final class InternalStoragePathHandler implements PathHandler {
        private final File directory;

        /**
         * context is ignored, whereas androidx's constructor throws IllegalArgumentException for a
         * directory outside the allowed app storage.
         */
        public InternalStoragePathHandler(Context context, File directory) {
            this.directory = directory;
        }

        @Override
        public WebResourceResponse handle(String path) {
            try {
                File base = directory.getCanonicalFile();
                File file = new File(base, path).getCanonicalFile();
                if (!file.getPath().startsWith(base.getPath() + File.separator) || !file.isFile()) {
                    return new WebResourceResponse(null, null, null);
                }
                String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
                String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                if (mime == null) {
                    mime = file.getName().endsWith(".js") ? "text/javascript" : "text/plain";
                }
                return new WebResourceResponse(mime, null, new FileInputStream(file));
            } catch (IOException e) {
                return new WebResourceResponse(null, null, null);
            }
        }
    }
}
