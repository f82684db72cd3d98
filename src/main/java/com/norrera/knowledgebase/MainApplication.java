/*
 * Sets up process-wide state when the app starts: it records the application instance and context,
 * initializes the database manager with a DatabaseHelper, creates empty term and parent-map lists,
 * and configures the shared image loader. loadParent turns the static term list into parentMap,
 * pairing each term that has a parent with its topmost reachable ancestor, so allListTerm must be
 * filled before it runs. The analytics tracker is built lazily on first request and then reused.
 */
package com.norrera.knowledgebase;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.norrera.knowledgebase.db.DatabaseHelper;
import com.norrera.knowledgebase.db.ParentMap;
import com.norrera.knowledgebase.db.Term;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import dd.database.DatabaseManager;

import java.util.ArrayList;

public class MainApplication extends Application {
	
	public static Boolean isLoadingData = false;
	public static Boolean isLoadingDataAds = false;
	private static MainApplication singleton;
	
	public static ArrayList<Term> allListTerm;
	public static ArrayList<ParentMap> parentMap;
	
	public static MainApplication getInstance() {
		return singleton;
	}
	
	private Tracker mTracker;
	public static Context ctx;
	
	/**
	 * Gets the default {@link Tracker} for this {@link Application}.
	 * @return tracker
	 */
	synchronized public Tracker getDefaultTracker() {
		// synchronized plus this null check means concurrent callers get one shared tracker
		// instead of each building their own.
		if (mTracker == null) {
		  GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
		  mTracker = analytics.newTracker(R.xml.global_tracker);
		  mTracker.enableAdvertisingIdCollection(true);
		}
		return mTracker;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		singleton = this;
		ctx=this;
		// The database manager is set up before anything else here so later executeQuery calls
		// have a helper to open the database with.
		DatabaseManager.initializeInstance(new DatabaseHelper(getApplicationContext()));
		allListTerm = new ArrayList<Term>();
		parentMap = new ArrayList<ParentMap>();
        initImageLoader(getApplicationContext());
	}
	
	public static void initImageLoader(Context context) {
		  
		  DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
	        .cacheInMemory(true)
	        .cacheOnDisk(true)
	        .build();
		  
		  ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
	      // Loader threads run two steps below normal priority.
	      config.threadPriority(Thread.NORM_PRIORITY - 2);
	      config.denyCacheImageMultipleSizesInMemory();
	      config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
	      config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
	      config.tasksProcessingOrder(QueueProcessingType.FIFO);
	      config.defaultDisplayImageOptions(defaultOptions);
	      
	      // Initialize ImageLoader with configuration.
	      ImageLoader.getInstance().init(config.build());
	  }
	
	/**
	 * No early exit, so the last term with a matching id wins. Returns "0" when no term has that
	 * id, so a walk up the tree stops at a missing ancestor as at a top-level one.
	 */
	private static String getTermParent(ArrayList<Term> listTerm, String id) {
		String parent = "0";
		for (Term t : listTerm) {
			if (t.getId().equals(id)) {
				parent = t.getParent();
			}
		}
		return parent;
	}
	
	public static void loadParent() {
		Log.v("allListTerm", allListTerm.size()+"");
		
		// Cleared first so a repeated call rebuilds the map instead of appending a second entry
		// per term.
		parentMap.clear();
		
		// Map every child term to its top-level ancestor
		for (Term t : allListTerm) {
			if (!t.getParent().equals("0")) {
				// Example with A (parent "0"), B (parent A), C (parent B): for B this lookup
				// returns "0", so p is A; for C it returns A, the loop then finds A's parent is
				// "0" and stops, leaving p as A.
				String parent = getTermParent(allListTerm, t.getParent());
				String p;
				if (parent.equals("0")) {
					p = t.getParent();
				}
				else {
					p = parent;
					// Each step rescans the whole term list, so the cost grows with tree depth
					// times list size.
					while (!parent.equals("0")) {
						parent = getTermParent(allListTerm, parent);
						if (!parent.equals("0")) {
							p = parent;
						}
					}
				}
				ParentMap pm = new ParentMap();
				pm.setId(t.getId());
				pm.setParent(p);
				parentMap.add(pm);
			}
			
		}
		Log.v("parentmap", parentMap.size()+"");
		
	}

}
