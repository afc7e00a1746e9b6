// Stand-in for the device's wallpaper in the Robolectric runs: Robolectric 4.18.1's own shadow of
// WallpaperManager can't load at SDK 35, and none serves getDrawable().
package stubs;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WallpaperManager.class)
public class ShadowWallpaper {
  private Bitmap bitmap;

  @Implementation
  protected void setBitmap(Bitmap bitmap) {
    this.bitmap = bitmap;
  }

  @Implementation
  protected Drawable getDrawable() {
    return bitmap == null ? null : new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), bitmap);
  }
}
