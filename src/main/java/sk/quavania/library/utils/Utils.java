/*
 * Static helpers for an Android app: turning color strings into ARGB ints, converting between dp,
 * sp and pixels with the display metrics, reading asset text, formatting Unix-second timestamps in
 * UTC, picking a storage folder, and cropping or scaling bitmaps. The bitmap helpers chain
 * together. Path-based methods decode the file, resizeBitmapToMaxHeight shrinks it so its shorter
 * side matches a target, cropBitmapToCenteredSquare trims it to a square, and getCircleBitmap
 * masks that square to a disc. No state is shared; the only fields are the pattern constants.
 */
package sk.quavania.library.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public abstract class Utils
{
  /**
   * Patterns in SimpleDateFormat syntax, usable as the pattern argument of convertTimestamp.
   */
  public static final String DATE_FORMAT_DEFAULT = "yyyy-MM-dd";
  public static final String DATE_FORMAT_READABLE = "d.M.yyyy";
  public static final String TIME_FORMAT_READABLE = "HH:mm";
  public static final String DATE_TIME_FORMAT_READABLE = "d.M.yyyy HH:mm";
  
  /**
   * Expands the string with adjustColor before parsing; if parsing fails it logs the text it tried
   * and returns opaque black.
   */
  public static int getColorFromHtml( String color )
  {
    String adjColor = adjustColor(color);

    int retColor = Color.BLACK;
    try {
      retColor = Color.parseColor(adjColor);

    } catch ( IllegalArgumentException e ) {
      Log.e( "getColorFromHtml", "Failed to parse color: '" + adjColor + "'" );
    }

    return retColor;
  }

  /**
   * Hex strings get an opaque FF alpha prefix, and a four-character short form has each digit
   * doubled: "#1a3" becomes "#FF11aa33" and "#336699" becomes "#FF336699". Strings without '#' are
   * returned unchanged, so color names reach Color.parseColor as given.
   */
  private static String adjustColor( String color )
  {
    if ( !color.startsWith("#") )
      return color;

    boolean isShort = color.length() == 4;

    StringBuilder builder = new StringBuilder("#FF");

    for ( int i = 1; i < color.length(); i++ )
    {
      builder.append( color.charAt(i) );
      if ( isShort )
        builder.append( color.charAt(i) );
    }

    return builder.toString();
  }

  /**
   * Unlike getColorFromHtml, the string is parsed as given with no short-form expansion, and null
   * or unparseable input silently yields black.
   */
  public static int parseColor( final String colorString )
  {
    int color = Color.BLACK;
    try
    {
      if ( colorString != null)
        color = Color.parseColor( colorString );
    }
    catch( IllegalArgumentException ex)
    {
    }

    return color;
  }

  public static int convertDpToPixel( Context context, float dp )
  {
    Resources r = context.getResources();
    DisplayMetrics metrics = r.getDisplayMetrics();
    // DENSITY_DEFAULT is 160, so at 480 dpi the factor is 3 and 10 dp gives 30 px; the int cast
    // truncates any fraction.
    float px = dp * ( metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT );

    return ( ( int ) px );
  }

  public static int convertPixelsToDp( Context context, float px )
  {
    Resources r = context.getResources();
    DisplayMetrics metrics = r.getDisplayMetrics();
    // Inverse of convertDpToPixel: 30 px at 480 dpi gives 10 dp, again truncated toward zero.
    return ( ( int ) ( px / (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT) ) );
  }

  public static float convertPixelsToSp( Context context, float px )
  {
    // scaledDensity includes the user's font-size setting, so sp and dp conversions differ
    // whenever that scale is not 1.
    float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
    return px / scaledDensity;
  }

  public static float convertSpToPixels( Context context, float sp )
  {
    float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
    return sp * scaledDensity;
  }

  public static Locale getCurrentLocale()
  {
    return Locale.getDefault();
  }

  /**
   * Joins the asset's lines with '\n', so a trailing newline is not kept. If open fails, "" is
   * returned; an empty asset yields null because the first readLine returns null. After any
   * exception, whatever was read so far is returned.
   */
  public static String getAssetFileContent( AssetManager mgr, String path )
  {
    String contents = "";
    InputStream is = null;
    BufferedReader reader = null;

    try
    {
      is = mgr.open( path );
      reader = new BufferedReader( new InputStreamReader( is ) );
      contents = reader.readLine();
      String line = null;
      while ( (line = reader.readLine() ) != null )
        contents += '\n' + line;
    }
    catch ( Exception e )
    {
      e.printStackTrace();
    }
    finally
    {
      // Both the stream and its wrapping reader are closed, and errors while closing are ignored.
      if ( is != null )
      {
        try
        {
          is.close();
        } catch ( IOException e )
        {

        }
      }
      if ( reader != null )
      {
        try
        {
          reader.close();
        } catch ( IOException e )
        {

        }
      }
    }

    return contents;
  }

  public static int getTimestampFromDate( Date date )
  {
    // Milliseconds become whole seconds; the int cast wraps once the seconds exceed
    // Integer.MAX_VALUE.
    return (int) ( date.getTime() / 1000 );
  }

  public static String convertTimestamp( int timestamp, String pattern )
  {
    // Zero and negative values, the epoch included, produce an empty string.
    if ( timestamp <= 0 )
      return "";

    // Widening to long before multiplying avoids int overflow: 2,000,000,000 * 1000 would not fit
    // in an int.
    long timestampLong = Long.valueOf( timestamp ) * 1000;
    Date date = new Date( timestampLong );
    SimpleDateFormat sdf = new SimpleDateFormat( pattern );
    // Formatting in UTC makes the output independent of the device zone: 86400 with
    // DATE_FORMAT_DEFAULT always gives "1970-01-02".
    sdf.setTimeZone( TimeZone.getTimeZone("UTC") );
    return sdf.format( date );
  }

  /**
   * Same as the two-argument form, but month and day names follow the given locale; null falls
   * back to the default locale.
   */
  @Deprecated
  public static String convertTimestamp( int timestamp, String pattern, Locale locale )
  {
    if ( timestamp <= 0 )
      return "";
    if( locale == null )
      locale = Locale.getDefault();

    long timestampLong = Long.valueOf( timestamp ) * 1000;
    Date date = new Date( timestampLong );
    SimpleDateFormat sdf = new SimpleDateFormat(pattern, locale );
    sdf.setTimeZone( TimeZone.getTimeZone("UTC") );
    return sdf.format( date );
  }

  public static long getCurrentDateUTC()
  {
    return System.currentTimeMillis();
  }

  /**
   * Both calendars use the device's default time zone, so "today" is the local calendar day,
   * compared by year, month and day of month.
   */
  public static boolean isToday( Date dateUTC )
  {
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis( getCurrentDateUTC() );
    
    Calendar timeCal = Calendar.getInstance();
    timeCal.setTimeInMillis( dateUTC.getTime() );
    
    return cal.get( Calendar.YEAR ) == timeCal.get( Calendar.YEAR ) &&
         cal.get( Calendar.MONTH ) == timeCal.get( Calendar.MONTH ) &&
         cal.get( Calendar.DAY_OF_MONTH ) == timeCal.get( Calendar.DAY_OF_MONTH );
  }

  public static String getApplicationFolder( Context context )
  {
    String path = null;
    try
    {
      // getExternalFilesDir returns null when external storage is unavailable; the resulting
      // NullPointerException is caught and the app's internal data directory is used instead.
      path =  context.getExternalFilesDir( null ).getAbsolutePath();
    }catch(NullPointerException e)
    {
      path = context.getApplicationInfo().dataDir;
    }
    File file = new File( path );
    if( ! file.exists() )
    {
      // mkdir creates only the last path element, and its result is ignored; the path is returned
      // either way.
      file.mkdir();
      return path;
    }
    else
      return path;
  }

  public static Bitmap scale(Bitmap source, float scaleFactor)
  {
    final int inputWidth = source.getWidth();
    final int inputHeight = source.getHeight();
    // Each side is scaled and then truncated, so 0.5 on 101x50 gives 50x25, with filtering
    // enabled.
    return Bitmap.createScaledBitmap( source, (int)( scaleFactor * inputWidth ), (int)( scaleFactor * inputHeight ), true );
  }

  /**
   * Expects outWidth and outHeight to be filled already, for example by a decode with
   * inJustDecodeBounds. For 4000x3000 and a 500x500 request, the halves 2000x1500 allow doubling
   * to 2 and then 4, then 500 is not greater than 500, so 4 is returned and the decoded image is
   * 1000x750.
   */
  private static int calculateInSampleSize( BitmapFactory.Options options, int reqWidth, int reqHeight )
  {
    // Raw height and width of image
    final int height = options.outHeight;
    final int width = options.outWidth;
    int inSampleSize = 1;

    if ( height > reqHeight || width > reqWidth )
    {
      final int halfHeight = height / 2;
      final int halfWidth = width / 2;

      // Calculate the largest inSampleSize value that is a power of 2 and keeps both
      // height and width larger than the requested height and width.
      while ( (halfHeight / inSampleSize) > reqHeight
                  && (halfWidth / inSampleSize) > reqWidth )
      {
        inSampleSize *= 2;
      }
    }

    return inSampleSize;
  }
  
  /**
   * Returns null when the file is missing, the path is empty or decoding fails. Because the target
   * is the shorter side, the resize keeps the original dimensions and only makes a filtered copy.
   */
  public static Bitmap getCircleBitmap( String pathToImage )
  {
    File imgFile = new File( pathToImage );
    Bitmap result = null;
    if ( imgFile.exists() && !pathToImage.isEmpty() )
    {
      Bitmap bitmap = BitmapFactory.decodeFile( imgFile.getAbsolutePath() );
      if ( bitmap == null )
        return null;
      final int size = Math.min( bitmap.getWidth(), bitmap.getHeight() );

      final Bitmap rectangleBp = resizeBitmapToMaxHeight( bitmap, size );
      if ( rectangleBp == null )
        return null;

      result = getCircleBitmap(rectangleBp);
    }
    else
      Log.e( "getCircleBitmap", "File to show not exist" );

    return result;
  }
  
  /**
   * Crops a centered square whose side is the shorter dimension, so 300x200 becomes 200x200 with a
   * disc of radius 100 centered at (100,100).
   */
  public static Bitmap getCircleBitmap( Bitmap img )
  {
    final int size = Math.min( img.getWidth(), img.getHeight() );

    final Bitmap cropImg = cropBitmapToCenteredSquare( img, size );
    if ( cropImg == null )
      return null;

    final Bitmap output = Bitmap.createBitmap( size,
            size, Bitmap.Config.ARGB_8888);
    if ( output == null )
      return null;
    final Canvas canvas = new Canvas( output );

    final Paint paint = new Paint();
    final Rect rect = new Rect( 0, 0, size, size );

    paint.setAntiAlias( true );
    // The canvas starts fully transparent, so pixels outside the disc stay transparent after the
    // SRC_IN draw.
    canvas.drawARGB( 0, 0, 0, 0 );

    // Only this paint's opaque alpha matters; SRC_IN keeps the source bitmap's colors where the
    // disc is drawn, so the gray itself never shows.
    final int color = 0xFF424242;
    paint.setColor( color );

    // Circle is centered in the square
    float cx = size / 2;
    float cy = size / 2;
    float radius = size / 2;

    canvas.drawCircle( cx, cy, radius, paint );

    // Keep only the image pixels that fall inside the circle
    paint.setXfermode( new PorterDuffXfermode(PorterDuff.Mode.SRC_IN) );
    canvas.drawBitmap( cropImg, rect, rect, paint );

    return output;
  }
  
  private static Bitmap cropBitmapToCenteredSquare( final Bitmap img, final int size )
  {
    // extractThumbnail scales and center-crops the image to exactly size by size.
    return ThumbnailUtils.extractThumbnail( img, size, size );
  }
  
  public static Bitmap getSquareBitmap( final Bitmap img )
  {
    final int size = Math.min( img.getWidth(), img.getHeight() );
    return cropBitmapToCenteredSquare( img, size );
  }

  /**
   * Follows the same decode-and-null checks as the path-based getCircleBitmap, but returns the
   * square crop without masking.
   */
  public static Bitmap getSquareBitmap( final String pathToImage )
  {
    File imgFile = new File( pathToImage );
    Bitmap result = null;
    if ( imgFile.exists() && !pathToImage.isEmpty() )
    {
      Bitmap bitmap = BitmapFactory.decodeFile( imgFile.getAbsolutePath() );
      if ( bitmap == null )
        return null;

      result = getSquareBitmap(bitmap);
    }
    else
      Log.e( "getSquareBitmap", "File to show not exist" );

    return result;
  }

  public static Bitmap resizeBitmapToMaxHeight( Bitmap bm, final int maxSizeHeight )
  {
    Bitmap resizedBitmap = null;
    int width = bm.getWidth();
    int height = bm.getHeight();
    // Only shrinking is supported: if either side is below the target, it logs and returns null.
    boolean bitmapError = width < maxSizeHeight || height < maxSizeHeight;

    float scaleWidth;
    float scaleHeight;
    if ( bitmapError )
    {
      Log.e( "myResize", "image is too small" );
    }
    else
    {
      // Shrink the shorter side to maxSizeHeight, keeping the aspect ratio
      if ( width > height )
      {
        // The shorter side becomes maxSizeHeight and the longer side is divided by the same ratio:
        // 800x400 with 200 gives a ratio of 2 and a result of 400x200. The compound division
        // truncates to int.
        scaleWidth = (float) height / maxSizeHeight;
        width /= scaleWidth;
        height = maxSizeHeight;
      }
      else if (width < height)
      {
        scaleHeight = (float) width / maxSizeHeight;
        width = maxSizeHeight;
        height /= scaleHeight;
      }
      else
      {
        width = maxSizeHeight;
        height = maxSizeHeight;
      }
      resizedBitmap = Bitmap.createScaledBitmap(bm, width, height, true);
    }

    return resizedBitmap;
  }

  /**
   * Unlike getCircleBitmap(String), the diameter is chosen by the caller. An image whose shorter
   * side is below size yields null through resizeBitmapToMaxHeight, and a missing file is not
   * logged.
   */
  public static Bitmap getCircleBitmapByDiameter( final String imagePath, final int size )
  {
    File imgFile = new File( imagePath );
    Bitmap result = null;
    if ( imgFile.exists() && !imagePath.isEmpty() )
    {
      final Bitmap bitmap = BitmapFactory.decodeFile( imgFile.getAbsolutePath() );
      if ( bitmap == null )
        return null;
      final Bitmap rectangleBp = resizeBitmapToMaxHeight( bitmap, size );
      if ( rectangleBp == null )
        return null;

      result = getCircleBitmap(rectangleBp);
    }

    return result;
  }
  
  public static int getScreenWidth( Context context )
  {
    WindowManager wm = (WindowManager)context.getSystemService( Context.WINDOW_SERVICE );
    Display display = wm.getDefaultDisplay();
    Point point = new Point();
    // getSize fills the point in pixels for the display's current orientation, so x changes when
    // the device rotates.
    display.getSize( point );
    
    return point.x;
  }
}
