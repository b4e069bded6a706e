/*
 * Shows one animated GIF, whose file path comes in the "path_2" extra, and offers three buttons:
 * set as live wallpaper, open a panel of share apps, or save (or delete, when the "isfrom" extra
 * marks it as an already saved creation). Each button stores a code in pendingAction and plays the
 * shared press animation. The animation's end listener then runs the stored action. Setting the
 * wallpaper copies the GIF and a PNG preview into a hidden folder, writes "bgImagePref" and the
 * frame position into shared preferences and opens the live-wallpaper screen for MyService. Saving
 * writes a GIF into creations and a same-named PNG into the hidden .creations folder. Deleting and
 * temporary-file cleanup depend on that pairing. State is shared with MainActivity's static
 * screenshot, selectedBackground and isShareOpen fields and with AppConstants.previewBitmap.
 */
package com.velradex.animal.photoframes.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velradex.animal.photoframes.AppConstants;
import com.velradex.animal.photoframes.MyService;
import com.velradex.animal.photoframes.R;
import com.velradex.animal.photoframes.adapter.ShareAppAdapter;
import com.velradex.animal.photoframes.model.AppInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class Share_Image_Activity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener {

	private String imagePath;
	/**
	 * One animation object for every button and grid item; its end listener runs whichever action
	 * pendingAction names, not the view that was pressed.
	 */
	private Animation pressAnimation;
	private int selectedIndex = 0;
    SharedPreferences prefs;
    /**
     * 1 sets the wallpaper, 2 shows the share panel, 3 saves or deletes; the initial 0 matches no
     * case, so the animation end does nothing.
     */
    private int pendingAction;
    private TextView loadingText;
    /**
     * Starts as the stored frame position; the wallpaper path overwrites it, and Save puts it into
     * the new file name.
     */
    private int frameIndex;
    private File imageFile;
    /**
     * Set after the first successful save so a second tap in the same screen only shows a toast.
     */
    boolean alreadySaved = false;
    private RelativeLayout shareLayout;
    /**
     * True when the GIF came from the saved creations, which switches the third button to Delete
     * and keeps the file on exit.
     */
    private boolean fromSaved = false;
    /**
     * The order here is the order these apps take at the top of the share grid; installed apps not
     * listed follow after them.
     */
    String[] shareTargetPackages = {
        "com.whatsapp",
        "com.facebook.katana",
        "com.android.bluetooth",
        "com.google.android.gm",
        "com.google.android.talk",
        "com.google.android.apps.plus",
        "com.instagram.android",
        "org.telegram.messenger",
        "com.yahoo.mobile.client.android.im",
        "com.android.email",
        "jp.naver.line.android",
        "com.tencent.mm",
        "com.lenovo.anyshare.gps",
        "com.tumblr",
        "com.viber.voip"
    };
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_image_layout);
		 Animation mAnimationFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.my_new_alpha);
		 prefs = PreferenceManager.getDefaultSharedPreferences(this);
	     prefs.registerOnSharedPreferenceChangeListener(this);
		 final GridView optionsGrid = (GridView) findViewById(R.id.options_grid);
		 
		 GifImageView sharedImage = (GifImageView) findViewById(R.id.share_imageview);
		 LinearLayout saveWallpaperLayout = (LinearLayout)findViewById(R.id.savewallpaper_new);
		 
		 ImageView iv_logo3 = ((ImageView)findViewById(R.id.iv_logo3));
		 TextView tv_app_name3 = ((TextView)findViewById(R.id.tv_app_name3));
		 

		 Bundle extras = getIntent().getExtras();
		 // Read before the path checks, so the default frame position is set even when setup stops
		 // early.
		 frameIndex = prefs.getInt(SecondActivity.framePosKey, 0);
		 fromSaved = extras.getBoolean("isfrom",false);
		 if(!fromSaved){
			 tv_app_name3.setText("Save");	
			 iv_logo3.setImageResource(R.mipmap.ic_save_36_new);
			 iv_logo3.startAnimation(mAnimationFadeIn);
		 }else{
			 tv_app_name3.setText("Delete");	
			 iv_logo3.setImageResource(R.mipmap.ic_settings_delete);
		 }
		 
		 try{
			 imagePath = extras.getString("path_2");
		 }catch(Exception e){
			 e.printStackTrace();
		 }
		 // Without a readable path or file, setup stops early. The buttons then have no listeners,
		 // and shareLayout stays null, so Back just leaves.
		 if(imagePath==null || imagePath.length()==0){
			 return;
		 }

		 imageFile = new File(imagePath);
		 if(!imageFile.exists()){
			 return;
		 }
		 
		 LinearLayout setWallpaperLayout = (LinearLayout)findViewById(R.id.setwallpaper_11);
		 LinearLayout shareWallpaperLayout = (LinearLayout)findViewById(R.id.sharewallpaper_11);
		 shareLayout = (RelativeLayout)findViewById(R.id.share_layout);
		 loadingText = (TextView)findViewById(R.id.loading_text);

		 try {
			 // If the GIF cannot be read, the view is left empty and setup continues.
			 GifDrawable gifFromPath = new GifDrawable( imagePath );
			 // 0 loops forever.
			 gifFromPath.setLoopCount(0);
			 sharedImage.setImageDrawable(gifFromPath);
		} 
		catch (IOException e) {
			 e.printStackTrace();
		}
		
		 

		 pressAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);

		 ArrayList<AppInfo> appInfoList = new ArrayList<AppInfo>();
		 List<ResolveInfo> pkgAppsList = queryShareTargets();
		 final ArrayList<AppInfo> shareableList = new ArrayList<>();
		 PackageManager pm = getPackageManager();
	        for (ResolveInfo r : pkgAppsList) {
	        	// An app whose icon or label fails to load is left out of the grid.
	        	try{
	        		appInfoList.add(new AppInfo(r, r.loadIcon(pm), String.valueOf(r.loadLabel(pm)),r.activityInfo.packageName ));
	        	
	        	}catch(Exception e){
	        		e.printStackTrace();
	        	}
	        }
	        // preferred apps first, in the order of shareTargetPackages, then all others
	        ArrayList<AppInfo> matchedList = new ArrayList<>();
	        // Each listed package takes at most the first matching app, because of the break.
	        for (String s : shareTargetPackages) {
	            for (AppInfo r : appInfoList) {
	                if (s.equals(r.getPackageName())) {
	                	shareableList.add(r);
	                    matchedList.add(r);
	                    break;
	                }

	            }
	        }
	        // Drops the already placed entries so none appears twice when the rest are appended.
	        appInfoList.removeAll(matchedList);
	        shareableList.addAll(appInfoList);
	        
		 optionsGrid.setAdapter(new ShareAppAdapter(this, shareableList,getResources()));
		 optionsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		 {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						v.startAnimation(pressAnimation);
						selectedIndex = position;
						// The position indexes shareableList, the same list the adapter draws, so
						// grid order and share target agree.
						shareImageWith(shareableList.get(selectedIndex).getResolveInfo(),imagePath);
				}                  
	          });
		 
		 pressAnimation.setAnimationListener(new Animation.AnimationListener() 
		 {   @Override
				public void onAnimationStart(Animation animation) {
					
			   }
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					switch (pendingAction) {
						 case 1:
							 
							loadingText.setText("LOADING.....");
							loadingText.setVisibility(View.VISIBLE);
							// The wallpaper files live in a hidden .wallpaper folder under the app
							// folder on external storage; mkdirs is harmless when it already
							// exists.
							File dir = new File(Environment.getExternalStorageDirectory().toString()+"/"+AppConstants.appFolder+"/.wallpaper/");
							dir.mkdirs();
							// Always the same name, so each new wallpaper replaces the previous
							// GIF.
							final File file = new File(dir,"wallpaper.gif");
							try {
								copyFile(imageFile,file);
								
								// The bitmap decode and PNG write run off the UI thread; the one
								// toast goes back through runOnUiThread.
								new Thread(new Runnable() {
									
									@Override
									public void run() {
										try{
										if(!fromSaved){
											// A fresh image has no PNG on disk yet, so the
											// in-memory screenshot is used as the preview.
											AppConstants.previewBitmap = MainActivity.screenshot;
										}else{
											
											File creationsDirectory= new File(Environment.getExternalStorageDirectory()+"/"+AppConstants.appFolder+"/.creations/");
									        creationsDirectory.mkdirs();
									        
											// Strips the extension, e.g. waterfall_3_42.gif
											// becomes waterfall_3_42.png, the PNG that Save wrote
											// beside it in .creations.
											String orgImgName = imageFile.getName().replaceFirst("[.][^.]+$", "")+".png";
									        
									        final File pngFile = new File(creationsDirectory, orgImgName);
									        
									        if(pngFile.exists()){
									        	
										        AppConstants.previewBitmap = BitmapFactory.decodeFile(pngFile.getAbsolutePath());
										        
									         }else{
									         
									         runOnUiThread(new Runnable() {
									        	 public void run() {
									        		 Toast.makeText(Share_Image_Activity.this, "file not exist", Toast.LENGTH_SHORT).show();
									        	 }
									         });
									         // Without the PNG no preferences are written and the
									         // wallpaper screen is not opened.
									         return;
									        	 
									         }
										}
										// Writes the preview as wallpaper.png into the same hidden
										// folder as wallpaper.gif.
										String imageSavedPath =saveWallpaperImage(null,AppConstants.previewBitmap,dir);
											 
											 if(fromSaved){
												 try{
								        			File savedFile = new File(imagePath);
								        			if(savedFile.exists()){
								        				// saved file names look like waterfall_<frame>_<random>
								        				String[] nameParts = savedFile.getName().split("_");
								        				// For waterfall_3_42.gif the split gives waterfall,
								        				// 3 and 42.gif, so the frame is 3; a name that does
								        				// not fit throws and leaves frameIndex unchanged.
								        				frameIndex = Integer.parseInt(nameParts[1]);
								        			}
												 }catch(Exception e){
													 e.printStackTrace();
												 }
								        		}else{
								        			frameIndex = MainActivity.selectedBackground;
								        		}	
											
									        	
										        // Preferences are written only when a preview
										        // exists, and before the wallpaper screen opens.
										        if(AppConstants.previewBitmap!=null){
										        	
										        	SharedPreferences.Editor editor = prefs.edit();
										        	editor.putString("bgImagePref", imageSavedPath).apply();
										        	editor.putInt(SecondActivity.framePosKey,frameIndex).apply();
										        	applyLiveWallpaper();
										        }
									        
									        }catch(Exception e){
									        	e.printStackTrace();
									        }
										
									}
								}).start();

							} catch (Exception e) {
								e.printStackTrace();
								
							}finally{
								loadingText.setVisibility(View.INVISIBLE);
							}
							break;
						case 2:
							// Back hides this panel again before it leaves the screen.
							shareLayout.setVisibility(View.VISIBLE);
							break;
						case 3:
							
							if(fromSaved){
								 ConfirmDialog dialog = new ConfirmDialog(Share_Image_Activity.this);
								 dialog.show();
							}else{
							
								if(alreadySaved){
									 Toast.makeText(Share_Image_Activity.this, "Already saved..!", Toast.LENGTH_SHORT).show();
									 break;
								}
							 File selectedFile = new File(imagePath);
							
							 if(selectedFile.exists()){
								 
							        Random random = new Random();
							        // nextInt(10000) gives 0 to 9999; with frame 2 and 517 the
							        // base name is waterfall_2_517, used for both the GIF and the
							        // PNG.
							        int imageRandom = random.nextInt(10000);
							        
							        String imageName = "waterfall_"+frameIndex+"_"+imageRandom;

							        File creationsDir = new File(Environment.getExternalStorageDirectory()+"/" +AppConstants.appFolder+"/creations/");
							        creationsDir.mkdirs();
							        
							        // The dot-prefixed twin folder holds the PNG previews;
							        // deleteTempFiles and the wallpaper path look for them there.
							        File hiddenCreationsDir = new File(Environment.getExternalStorageDirectory()+"/" +AppConstants.appFolder+"/.creations/");
							        hiddenCreationsDir.mkdirs();

							        final File gifOutputFile = new File(creationsDir, imageName+".gif");
							        final File pngOutputFile = new File(hiddenCreationsDir, imageName+".png");
							        // The PNG is taken from MainActivity.screenshot, not decoded
							        // from the GIF.
							        saveBitmapPng(pngOutputFile);
							        
									try {
										if(!gifOutputFile.exists()){
								            gifOutputFile.createNewFile();
								        }
										// Throws IOException if the copy fails, which skips
										// setting alreadySaved.
										copyAnimationWithToast(getApplicationContext(),selectedFile, gifOutputFile);
								        if(!alreadySaved){
								        	alreadySaved = true;
								        }
								       
							        }
							        catch(IOException ioe){
									    ioe.printStackTrace();
								    }
								  
								}
							 
							}
							break;
					}
					
				}
		   });
		 
		 setWallpaperLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					pendingAction = 1;
						setWallpaperLayout.startAnimation(pressAnimation);
				}
			});
		 shareWallpaperLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 pendingAction =2;	
					 shareWallpaperLayout.startAnimation(pressAnimation);
				}
			});
		 saveWallpaperLayout.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					 pendingAction =3;
					 saveWallpaperLayout.startAnimation(pressAnimation);
				}
			});
	}

	/**
	 * Delete confirmation: yes removes the GIF and its paired PNG, returns RESULT_OK and finishes
	 * the activity; no only closes the dialog.
	 */
	public class ConfirmDialog extends Dialog implements
    android.view.View.OnClickListener {

		public Activity activity;
		public Button yesButton;
		public Button noButton;

		public ConfirmDialog(Activity activity) {
			super(activity);
			this.activity = activity;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.customdailogbox);
			yesButton = (Button) findViewById(R.id.btn_yes);
			noButton = (Button) findViewById(R.id.btn_no);
			yesButton.setOnClickListener(this);
			noButton.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_yes:
				deleteTempFiles(imagePath);
				Share_Image_Activity.this.setResult(RESULT_OK);
				Share_Image_Activity.this.finish();
				break;
			case R.id.btn_no:
				dismiss();
				break;
			default:
				break;
			}
			dismiss();
		}
	}
	/**
	 * Replaces any existing file with MainActivity.screenshot as a PNG at quality 100; returns
	 * true on success and false if any step throws.
	 */
	private boolean saveBitmapPng(File file) {
		try{
			if(file.exists()){
				file.delete();
			}
			try {
				FileOutputStream out = new FileOutputStream(file);
				MainActivity.screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
				out.close();
				return true;
			}catch(Exception e){
				e.printStackTrace();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}

	
	
	/**
	 * Creates dst if needed, then copies all of src from position 0 for src's size in one
	 * transferFrom call, and toasts on the given context. Returns true or throws IOException.
	 */
	public static boolean copyAnimationWithToast(Context context, File src, File dst) throws IOException {
	    FileChannel inChannel = null;
	    if(!dst.exists()) { dst.createNewFile(); }
	    FileChannel outChannel = null;
	    try {
	        inChannel = new FileInputStream(src).getChannel();
	        outChannel = new FileOutputStream(dst).getChannel();
	        outChannel.transferFrom(inChannel, 0, inChannel.size());
	        Toast.makeText(context, "Animation saved successfully", Toast.LENGTH_LONG).show();
	    } finally {
	        if (inChannel != null) inChannel.close();
	        if (outChannel != null) outChannel.close();
	    }
	    return true;
	}
	
	/**
	 * Same whole-file channel copy as copyAnimationWithToast, without the toast.
	 */
	public static boolean copyFile(File src, File dst) throws IOException {
	    FileChannel inChannel = null;
	    if(!dst.exists()) { dst.createNewFile(); }
	    FileChannel outChannel = null;
	    try {
	        inChannel = new FileInputStream(src).getChannel();
	        outChannel = new FileOutputStream(dst).getChannel();
	        outChannel.transferFrom(inChannel, 0, inChannel.size());
	    } finally {
	        if (inChannel != null) inChannel.close();
	        if (outChannel != null) outChannel.close();
	    }
	    return true;
	}
	
	/**
	 * Above ICE_CREAM_SANDWICH_MR1 the system screen is pointed straight at the MyService
	 * component; older versions open the general live-wallpaper chooser and show a custom centered
	 * toast instead.
	 */
	private void applyLiveWallpaper() {
		Intent liveIntent = new Intent();
		if (Build.VERSION.SDK_INT  > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			liveIntent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
			// The component is built from MyService's package and canonical class name, so it
			// follows the class if it is moved.
			String pkgName = MyService.class.getPackage().getName();
			String canonicalName = MyService.class.getCanonicalName();
			liveIntent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,new ComponentName(pkgName, canonicalName ));
		} else {
			liveIntent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
			LayoutInflater inflater = getLayoutInflater();
		    View layout = inflater.inflate(R.layout.my_toast,(ViewGroup) findViewById(R.id.custom_toast_layout));
		    
		    Toast toast = new Toast(getApplicationContext());
		    toast.setDuration(Toast.LENGTH_SHORT);
		    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		    toast.setView(layout);
		    toast.show();
		   
		}
		// Request code 0; this activity does not override onActivityResult.
		startActivityForResult(liveIntent, 0);
	}

	/**
	 * A null fileName writes the fixed name wallpaper.png. Any existing file is replaced, and null
	 * is returned if the write fails.
	 */
	protected String saveWallpaperImage(String fileName,Bitmap image,File dir)
	{
		String name ="";
 		try 
		 {
 			
			if(fileName==null){
				name = "wallpaper.png";
			}else{
				name = fileName;
			}
			
     
     		File file = new File(dir,name);
	 	      
	 	     if(file.exists()){
	 	    	 file.delete();
	 	    }
	 	      
	 	      try {
	 	         FileOutputStream out = new FileOutputStream(file);
	 	         try {
	 	        	 image.compress(Bitmap.CompressFormat.PNG, 100, out);
	 	        	 out.flush();
	 	         } finally {
	 	        	 out.close();
	 	         }
	 	         return file.getAbsolutePath();

	 	      } catch (Exception e) {
	 	    	  e.printStackTrace();
	 	      }
 	   } catch (Exception e) 
 	   {
 	     e.printStackTrace();
       }
		return null;
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// A fresh GIF is temporary and is removed when the screen closes, together with any PNG
		// saved beside it; saved creations are kept.
		if(!fromSaved && imagePath!=null){
			deleteTempFiles(imagePath);
		}
	}

	/**
	 * Deletes the GIF, then its paired PNG; a missing file is skipped silently.
	 */
	private static void deleteTempFiles(String gifPath) {
		File selectedFile = new File(gifPath);
		 if(selectedFile.exists()){
		        try{
		        	selectedFile.delete();
		        }catch(Exception e){
		        	e.printStackTrace();
		        }
		  }
		 // The paired PNG is looked up in the hidden twin of the GIF's folder, where Save writes
		 // it. For example, creations/a.gif maps to .creations/a.png.
		 String pngName = selectedFile.getName().replaceFirst("[.][^.]+$","") + ".png";
		 // The grandparent folder, to which the dot-prefixed name of the GIF's own folder is
		 // appended.
		 String newPath = selectedFile.getParentFile().getParent();
		 newPath +="/."+selectedFile.getParentFile().getName()+"/"+pngName;		 
		 File selectedFilePng = new File(newPath);
		 if(selectedFilePng.exists()){
		        try{
		        	selectedFilePng.delete();
		        }catch(Exception e){
		        	e.printStackTrace();
		        }
		  }
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
	}
	
	
	/**
	 * Above LOLLIPOP_MR1 the file is shared as a FileProvider content URI under the
	 * R.string.provider authority; older versions use a plain file URI. A non-null app makes the
	 * intent target that exact activity. Any failure, such as no matching activity, is only
	 * printed.
	 */
	private void shareImageWith(ResolveInfo selectedApp, String imagePath) {
		Intent i;
		try{
			if(imagePath!=null){
				File imageFile = new File(imagePath);
				imageFile.setReadable(true);
				
				Uri uri = null;
				
				if (Build.VERSION.SDK_INT  > Build.VERSION_CODES.LOLLIPOP_MR1) {
					uri = FileProvider.getUriForFile(Share_Image_Activity.this, getString(R.string.provider), imageFile);
				}else{
					uri = Uri.fromFile(imageFile);
				}
				
				i = new Intent();
				i.setAction(Intent.ACTION_SEND);
				i.setType("image/gif");
				if (selectedApp != null) {
					i.setComponent(new ComponentName(selectedApp.activityInfo.packageName,selectedApp.activityInfo.name));
				} 
				
				i.putExtra(Intent.EXTRA_STREAM, uri);
				startActivity(i);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Lists the activities that accept ACTION_SEND with type image/gif; the text extra does not
	 * affect which ones match.
	 */
	private List<ResolveInfo> queryShareTargets() {
	    final Intent intent = new Intent(Intent.ACTION_SEND, null);
	    intent.putExtra(android.content.Intent.EXTRA_TEXT, "This is my text to send.");
	    intent.setType("image/gif");
	    final PackageManager pm = getPackageManager();
	    return pm.queryIntentActivities(intent, 0);
	}
	
	@Override
	public void onBackPressed() {
		// Cleared on every Back press, including the one that only hides the share panel.
		MainActivity.isShareOpen = false;
		if(shareLayout!=null && shareLayout.getVisibility()==View.VISIBLE){
			shareLayout.setVisibility(View.INVISIBLE);
		}else{
			super.onBackPressed();
		}
	}

	/**
	 * Registered in onCreate, but every change is ignored.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		
	}
	

}
