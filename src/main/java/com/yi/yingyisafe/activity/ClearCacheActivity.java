/*
 * Scans every installed package on a background thread, sums each one's cache and the size of its
 * known external-storage folder, then lists the packages that have something to clean and deletes
 * the chosen folders. The scan thread calls PackageManager's getPackageSizeInfo through reflection
 * for each package, and mStatsObserver receives the results, updating total, clearList and list by
 * posting to the UI thread. The button's text doubles as the screen's state: 暂停 pauses the scan,
 * 继续 resumes it, 一键清理 cleans, and 完成 closes the screen. Pausing and resuming use flag and the
 * activity's own monitor, shared by the scan thread, the button handler and onDestroy.
 */
package com.yi.yingyisafe.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.format.Formatter;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.yi.yingyisafe.R;
import com.yi.yingyisafe.db.dao.ClearpathDao;
import com.yi.yingyisafe.utils.ClearSizeUtils;
import com.yi.yingyisafe.utils.MyLog;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ClearCacheActivity extends Activity {

    private ImageView iv_clear_zhuan_1;
    private ImageView iv_clear_zhuan_2;
    private ImageView iv_clear_zhuan_3;
    private ImageView iv_clear_zhuan_4;
    private ImageView iv_clear_zhuan_5;
    private ImageView iv_clear_ok;
    private ImageView iv_clear_jindu_show;
    private TextView tv_clear_name;
    private TextView tv_clear_size;
    private Button bt_clear;
    private ScrollView sv_clear;
    private ListView lv_clear;
    private RelativeLayout rl_clear_gen;
    /**
     * Besides serving as the Context, this object is the monitor that the scan thread waits on
     * while paused and that 继续 and onDestroy notify.
     */
    private Context mContext = this;
    private MyAdapter myadapter;
    /**
     * Running sum in bytes of cache plus external folder size over all stats callbacks so far,
     * shown formatted in tv_clear_size.
     */
    private long total = 0l;
    Handler handler = new Handler();
    /**
     * False makes the scan thread wait before its next package; 暂停 clears it, and 继续 and onDestroy
     * set it again under the mContext lock.
     */
    private boolean flag = true;
    /**
     * Packages seen by the scan thread; when it reaches 5, 15, 25, 35 or 45, the header colours
     * change.
     */
    private long count = 0;
    /**
     * Label of the package the scan thread loaded last; the observer's posted update reads it, so
     * it shows whatever name is current when the update runs.
     */
    private String name = "";
    /**
     * Rows for the list, appended only on the UI thread by the observer's posted runnable and
     * emptied after a clean.
     */
    private ArrayList<CachInfo> list;
    /**
     * Cache bytes from the latest stats callback, written by the observer and read only within
     * that callback.
     */
    private long cachesize = 0;
    private RotateAnimation rotateAnimation;
    private RelativeLayout rl_clearcache_title;
    private FrameLayout rl_clear_size;
    private TranslateAnimation translateAnimation;
    /**
     * Relative external-storage paths to delete, created by the first callback that finds a known
     * folder, and null until then.
     */
    private List<String> clearList;
    /**
     * Assigned in scanner() before the scan thread starts; the adapter and the clean step also use
     * it.
     */
    private PackageManager packageManager;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clearcache);
        iv_clear_zhuan_1 = (ImageView) findViewById(R.id.iv_clear_zhuan_1);
        iv_clear_zhuan_2 = (ImageView) findViewById(R.id.iv_clear_zhuan_2);
        iv_clear_zhuan_3 = (ImageView) findViewById(R.id.iv_clear_zhuan_3);
        iv_clear_zhuan_4 = (ImageView) findViewById(R.id.iv_clear_zhuan_4);
        iv_clear_zhuan_5 = (ImageView) findViewById(R.id.iv_clear_zhuan_5);
        iv_clear_ok = (ImageView) findViewById(R.id.iv_clear_ok);
        iv_clear_jindu_show = (ImageView) findViewById(R.id.iv_clear_jindu_show);
        tv_clear_name = (TextView) findViewById(R.id.tv_clear_name);
        tv_clear_size = (TextView) findViewById(R.id.tv_clear_size);
        bt_clear = (Button) findViewById(R.id.bt_clear);
        sv_clear = (ScrollView) findViewById(R.id.sv_clear);
        lv_clear = (ListView) findViewById(R.id.lv_clear);
        rl_clear_gen = (RelativeLayout) findViewById(R.id.rl_clear_gen);
        rl_clearcache_title = (RelativeLayout) findViewById(R.id.rl_clearcache_title);
        rl_clear_size = (FrameLayout) findViewById(R.id.rl_clear_size);
        // The first click therefore pauses the scan, because btClear dispatches on this text.
        bt_clear.setText("暂停");

        list = new ArrayList<CachInfo>();

        // Spins each image around its own centre, one turn per 1.3 s at constant speed, with no
        // end; the five images share this one animation, so cancelling it stops all of them.
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1300);
        LinearInterpolator interpolator = new LinearInterpolator();
        rotateAnimation.setInterpolator(interpolator);
        rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
        iv_clear_zhuan_1.startAnimation(rotateAnimation);
        iv_clear_zhuan_2.startAnimation(rotateAnimation);
        iv_clear_zhuan_3.startAnimation(rotateAnimation);
        iv_clear_zhuan_4.startAnimation(rotateAnimation);
        iv_clear_zhuan_5.startAnimation(rotateAnimation);

        // Slides the bar from one own-width to its left across to one parent-width, every 2 s,
        // with no end, until the scan ends and clears it.
        translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        translateAnimation.setDuration(2000);
        translateAnimation.setRepeatCount(TranslateAnimation.INFINITE);
        iv_clear_jindu_show.startAnimation(translateAnimation);

        // scanner() sets packageManager and starts the thread; the listeners only act on later
        // user input.
        scanner();
        btClear();
        ivClick();
    }

    /**
     * Toggles a row's checkbox on a tap anywhere in the row, storing the state in its CachInfo.
     */
    private void ivClick() {
        lv_clear.setOnItemClickListener(new OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The tag is the ViewHolder that getView attached to the row. The row's CachInfo
                // keeps the state, so a rebound row shows it and the clean honours it.
                ViewHolder viewHolder = (ViewHolder) view.getTag();
                CachInfo cachInfo = list.get(position);
                cachInfo.setIschecked(!cachInfo.isIschecked());
                viewHolder.cb_item_clrear_check.setChecked(cachInfo.isIschecked());
            }
        });
    }

    /**
     * Runs one of four actions, chosen by comparing the button's current text with the fixed
     * labels that this class sets.
     */
    private void btClear() {
        bt_clear.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                String str = bt_clear.getText().toString();
                if (str.equals("一键清理")) {
                    try {
                        Class<?> classType = getClass().getClassLoader().loadClass(
                                "android.content.pm.PackageManager");
                        Method method = classType.getDeclaredMethod(
                                "freeStorageAndNotify", new Class[]{long.class,
                                        IPackageDataObserver.class});
                        // Invokes the hidden freeStorageAndNotify by reflection, asking for
                        // Long.MAX_VALUE bytes; any exception is ignored and the folder deletion
                        // below still runs.
                        method.invoke(packageManager, Long.MAX_VALUE,
                                new MyIPackageDataObserver());
                    } catch (Exception e) {
                    }
                    // The folders of unchecked rows are left alone.
                    for (CachInfo cachInfo : list) {
                        // This runs on the UI thread before the worker starts, so the worker walks
                        // only the paths of checked rows and of packages that have no row.
                        if (!cachInfo.isIschecked() && clearList != null) {
                            clearList.remove(ClearpathDao.queryClearFile(mContext, cachInfo.getPackageName()));
                        }
                    }
                    // Deletes each remaining folder off the UI thread, pausing 200 ms between
                    // folders; three folders take at least 600 ms.
                    new Thread() {
                        public void run() {
                            // clearList is created lazily by the stats observer and stays null if
                            // no scanned package had a known external folder.
                            if (clearList != null ) {
                                if(clearList.size()>0) {
                                    for (String clear : clearList) {
                                        File external = Environment.getExternalStorageDirectory();
                                        File file = new File(external, clear);
                                        ClearSizeUtils.clearDelete(file);
                                        SystemClock.sleep(200);
                                    }

                                }
                            }

                            // Once deletion ends, empties the list, shows the finished state and
                            // sets the text to 完成, so the next click closes the screen.
                            runOnUiThread(new Runnable() {

                                public void run() {
                                    list.clear();
                                    tv_clear_size.setText("已经清理");
                                    bt_clear.setText("完成");
                                    // myadapter is set by now, because the text 一键清理 is set in the
                                    // same UI update that creates it.
                                    myadapter.notifyDataSetChanged();
                                    rl_clear_gen.setBackgroundColor(Color.WHITE);
                                    lv_clear.setVisibility(View.GONE);
                                    iv_clear_ok.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }.start();

                } else if (str.equals("暂停")) {
                    // The scan thread sees the cleared flag at its next package and waits on
                    // mContext; the animations stop until 继续.
                    flag = false;
                    bt_clear.setText("继续");
                    translateAnimation.cancel();
                    rotateAnimation.cancel();
                } else if (str.equals("继续")) {
                    // notifyAll needs the mContext monitor, and setting flag under the same lock
                    // lets the woken scan thread read true.
                    synchronized (mContext) {
                        flag = true;
                        mContext.notifyAll();
                    }
                    bt_clear.setText("暂停");
                    // startNow restarts the cancelled animations from their beginning.
                    translateAnimation.startNow();
                    rotateAnimation.startNow();
                } else if (str.equals("完成")) {
                    finish();
                }
            }
        });
    }

    /**
     * 扫描应用
     */
    private void scanner() {
        // Fetched on the UI thread so that it is set before the worker, the adapter or the clean
        // step reads it.
        packageManager = getPackageManager();
        new Thread() {
            public void run() {
                // Waits half a second, then takes the package list once; packages installed later
                // are not scanned.
                SystemClock.sleep(500);
                List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);
                for (PackageInfo packageInfo : installedPackages) {
                    // Spaces packages 100 ms apart, so 60 packages take at least 6 s of sleeping
                    // alone.
                    SystemClock.sleep(100);
                    // wait() releases mContext while paused, which lets the button handler take
                    // the lock and call notifyAll.
                    synchronized (mContext) {
                        // An if, not a loop: one notify lets the thread go on without checking
                        // flag again.
                        if (flag == false) {
                            try {
                                mContext.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        // Each threshold posts one change of background colour for the header and
                        // the name strip, so the colours step along as the scan goes on.
                        count++;
                        if (count == 5) {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    rl_clear_size
                                            .setBackgroundColor(0xaacc3333);
                                    rl_clearcache_title
                                            .setBackgroundColor(0xaacc3333);
                                    tv_clear_name
                                            .setBackgroundColor(0x99cc3333);
                                }
                            });
                        } else if (count == 15) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    rl_clear_size
                                            .setBackgroundColor(0xbbcc3333);
                                    rl_clearcache_title
                                            .setBackgroundColor(0xbbcc3333);
                                    tv_clear_name
                                            .setBackgroundColor(0xaacc3333);
                                }
                            });
                        } else if (count == 25) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    rl_clear_size
                                            .setBackgroundColor(0xcc339900);
                                    rl_clearcache_title
                                            .setBackgroundColor(0xcc339900);
                                    tv_clear_name
                                            .setBackgroundColor(0x99339900);
                                }
                            });
                        } else if (count == 35) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    rl_clear_size
                                            .setBackgroundColor(0xee339900);
                                    rl_clearcache_title
                                            .setBackgroundColor(0xee339900);
                                    tv_clear_name
                                            .setBackgroundColor(0xaa339900);
                                }
                            });
                        } else if (count == 45) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    rl_clear_size
                                            .setBackgroundColor(0xff1e90ff);
                                    rl_clearcache_title
                                            .setBackgroundColor(0xff1e90ff);
                                    tv_clear_name
                                            .setBackgroundColor(0xaa1e90ff);
                                    // This runs on the UI thread and sets count to -5, so the
                                    // cycle begins again and 5 comes ten increments later.
                                    count = -5;
                                }
                            });
                        }

                        // The label goes into the shared field for the observer's text update, and
                        // the package name goes to getPackageSizeInfo.
                        ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                        name = applicationInfo.loadLabel(packageManager)
                                .toString();
                        try {
                            Class<?> classType = getClass().getClassLoader().loadClass(
                                    "android.content.pm.PackageManager");
                            Method method = classType.getDeclaredMethod(
                                    "getPackageSizeInfo", new Class[]{
                                            String.class,
                                            IPackageStatsObserver.class});

                            // The size result arrives later in mStatsObserver.onGetStatsCompleted
                            // rather than here; a reflection failure is only printed, and that
                            // package is skipped.
                            method.invoke(packageManager, packageInfo.packageName,
                                    mStatsObserver);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }

                // Runs after the loop has queued every size request; callbacks that come later
                // still add rows through the adapter created here.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        rl_clear_size
                                .setBackgroundColor(0xff1e90ff);
                        rl_clearcache_title
                                .setBackgroundColor(0xff1e90ff);
                        tv_clear_name.setText("检测完毕");
                        tv_clear_name.setVisibility(View.INVISIBLE);
                        iv_clear_jindu_show.clearAnimation();
                        iv_clear_jindu_show.setVisibility(View.GONE);
                        iv_clear_zhuan_1.clearAnimation();
                        iv_clear_zhuan_2.clearAnimation();
                        iv_clear_zhuan_3.clearAnimation();
                        iv_clear_zhuan_4.clearAnimation();
                        iv_clear_zhuan_5.clearAnimation();


                        sv_clear.setVisibility(View.GONE);
                        lv_clear.setVisibility(View.VISIBLE);
                        bt_clear.setText("一键清理");
                        bt_clear.setTextColor(Color.WHITE);
                        bt_clear.setBackgroundResource(R.drawable.shape_bianxian_selector_2);
                        // myadapter stays null until now, so the observer only notifies the
                        // adapter for rows that arrive after this point.
                        myadapter = new MyAdapter();
                        lv_clear.setAdapter(myadapter);
                    }
                });
            }

        }.start();
    }

    /**
     * Receives one result per requested package off the UI thread, so every view or list change it
     * makes goes through handler.
     */
    IPackageStatsObserver.Stub mStatsObserver = new IPackageStatsObserver.Stub() {

        @Override
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
                throws RemoteException {
            String packageName = pStats.packageName;
            cachesize = pStats.cacheSize;
            long sdSize = 0;
            String s = ClearpathDao.queryClearFile(mContext, packageName);
            // A non-empty path from ClearpathDao is read as a folder under external storage,
            // measured by ClearSizeUtils and queued for deletion.
            if (!"".equals(s)) {
                File external = Environment.getExternalStorageDirectory();
                File file = new File(external, s);
                sdSize = ClearSizeUtils.getClearSize(file);
                // Remember the directory so the clean-up step can delete it. Late callbacks may
                // still add to it while the clean thread walks it.
                if (clearList == null) {
                    // A CopyOnWriteArrayList, so the clean thread's for-each loop iterates a
                    // snapshot while callbacks may still add to it.
                    clearList = new CopyOnWriteArrayList<String>();
                }
                clearList.add(s);
            }

            // Example: 2 MB of cache plus a 3 MB external folder adds 5 MB to total.
            total += cachesize + sdSize;
            handler.post(new Runnable() {
                @Override
                public void run() {

                    tv_clear_name.setText("正在扫描：" + name);
                    String strcache = Formatter.formatFileSize(mContext, total);
                    tv_clear_size.setText(strcache);
                    MyLog.e("ClearCacheActivity_total", strcache);
                }
            });

            // Only packages with a non-zero cache or folder size get a row, and each row starts
            // checked (the third argument).
            if (cachesize > 0 || sdSize > 0) {
                String cache = Formatter.formatFileSize(mContext, cachesize + sdSize);
                final CachInfo cachInfo = new CachInfo(pStats.packageName, cache, true);
                // The list is changed on the UI thread, and the adapter (there once the scan has
                // ended) is told of each late row.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        list.add(cachInfo);
                        if (myadapter != null) {
                            myadapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }

    };

    /**
     * One list row: the package name, the size already formatted as text (not bytes), and whether
     * the row is checked for cleaning.
     */
    class CachInfo {
        private String packageName;

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public String getCachesize() {
            return cachesize;
        }

        public void setCachesize(String cachesize) {
            this.cachesize = cachesize;
        }

        private String cachesize;

        public CachInfo(String packageName, String cachesize) {
            this.packageName = packageName;
            this.cachesize = cachesize;
        }

        /**
         * The row's checkbox. Only the folders of checked rows are deleted.
         */
        private boolean ischecked;

        public boolean isIschecked() {
            return ischecked;
        }

        public void setIschecked(boolean ischecked) {
            this.ischecked = ischecked;
        }

        public CachInfo(String packageName, String cachesize, boolean ischecked) {
            this.packageName = packageName;
            this.cachesize = cachesize;
            this.ischecked = ischecked;
        }
    }

    /**
     * Shows list directly; callers change list on the UI thread and then call
     * notifyDataSetChanged.
     */
    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is the id, since rows have no id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder viewHolder;
            // A recycled row already has its ViewHolder as its tag; a new row is inflated and
            // given one.
            if (convertView != null) {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            } else {
                viewHolder = new ViewHolder();
                view = View.inflate(mContext, R.layout.item_clrear, null);
                viewHolder.iv_item_clrear_icon = (ImageView) view
                        .findViewById(R.id.iv_item_clrear_icon);
                viewHolder.tv_item_clrear_name = (TextView) view
                        .findViewById(R.id.tv_item_clrear_name);
                viewHolder.tv_item_clrear_text = (TextView) view
                        .findViewById(R.id.tv_item_clrear_text);
                viewHolder.tv_item_zise = (TextView) view
                        .findViewById(R.id.tv_item_zise);
                viewHolder.cb_item_clrear_check = (CheckBox) view
                        .findViewById(R.id.cb_item_clrear_check);
                view.setTag(viewHolder);
            }
            CachInfo cachInfo = list.get(position);
            // Every field is rebound from the model on each call, because a recycled row still
            // shows its previous package.
            viewHolder.cb_item_clrear_check.setChecked(cachInfo.isIschecked());
            viewHolder.tv_item_clrear_text.setText("建议清理");
            viewHolder.tv_item_zise.setText(cachInfo.getCachesize());

            try {
                // The icon and label are looked up again at bind time, because CachInfo stores
                // only the package name.
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(cachInfo.getPackageName(), 0);
                Drawable icon = applicationInfo.loadIcon(packageManager);
                String name = applicationInfo.loadLabel(packageManager).toString();

                viewHolder.tv_item_clrear_name.setText(name);
                viewHolder.iv_item_clrear_icon.setImageDrawable(icon);

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // An uninstalled package shows its name and no icon, not a recycled row's.
                viewHolder.tv_item_clrear_name.setText(cachInfo.getPackageName());
                viewHolder.iv_item_clrear_icon.setImageDrawable(null);
            }

            return view;
        }
    }

    /**
     * Caches the row's child views so that getView and the click handler skip findViewById.
     */
    static class ViewHolder {
        ImageView iv_item_clrear_icon;
        TextView tv_item_clrear_name;
        TextView tv_item_clrear_text;
        TextView tv_item_zise;
        CheckBox cb_item_clrear_check;
    }

    /**
     * Passed to freeStorageAndNotify; its completion callback does nothing, and the clean step
     * does not wait for it.
     */
    private class MyIPackageDataObserver extends IPackageDataObserver.Stub {

        @Override
        public void onRemoveCompleted(String packageName, boolean succeeded)
                throws RemoteException {

        }
    }

    /**
     * Wakes a paused scan thread when the screen goes, so it runs to its end.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        synchronized (mContext) {
            flag = true;
            mContext.notifyAll();
        }
    }

    /**
     * Opens HomeActivity and then finishes this screen, so Back does not return here.
     */
    public void myPre(View view) {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

}
