/*
 * Supplies a media provider whose URI and path directory hooks both return null for every input.
 * Its DCIM branch in the path hook is empty and falls through to that same null result.
 */
package app.filecopy;

import android.content.Context;
import android.net.Uri;

import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsProvider;
import com.zallalio.servicejdc.app.scopestore.data.CopyResult;

public class FallbackMediaProvider extends MediaUtilsProvider {
    public FallbackMediaProvider(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected CopyResult resolveUriDirectory(Uri srcUri, DirectoryType type, String fileName) {
        return null;
    }

    @Override
    protected CopyResult resolvePathDirectory(String srcPath, DirectoryType type, String fileName) {

        if (type == DirectoryType.DIRECTORY_DCIM){


        }

        return null;
    }

}
