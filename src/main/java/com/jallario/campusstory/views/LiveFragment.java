/*
 * Builds the live tab, an auto-scrolling ad pager above a grid of modules. Six fixed local modules
 * are added in onCreate, each opening a list or commodity screen. Modules fetched from AppService
 * are appended later and open WebActivity with their URL. Ads and dynamic modules load in
 * AsyncTasks that onStart starts while they are still missing and onStop cancels, so a load cut
 * short is tried again on the next start. The inflated view is kept across onCreateView calls, so
 * widgets and adapters are set up once per fragment instance.
 */
package com.jallario.campusstory.views;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.jallario.campusstory.R;
import com.jallario.campusstory.SettingsManager;
import com.jallario.campusstory.domain.Ad;
import com.jallario.campusstory.domain.DynamicModule;
import com.jallario.campusstory.domain.LocalModule;
import com.jallario.campusstory.domain.Module;
import com.jallario.campusstory.domain.PageDataWrapper;
import com.jallario.campusstory.exception.AppException;
import com.jallario.campusstory.service.AdService;
import com.jallario.campusstory.service.AppService;
import com.jallario.campusstory.views.adapter.AdsPagerAdapter;
import com.jallario.campusstory.views.adapter.GridViewLiveModuleAdapter;
import com.jallario.campusstory.views.widgets.AutoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>类  名  称：</b>LiveFragment<br>
 * <b>类  描  述：</b>生活号<br>
 */
public class LiveFragment extends Fragment {
    /**
     * Root view cached so that later onCreateView calls reuse it instead of inflating again.
     */
    private View view;
    private AutoScrollViewPager adsViewPager;
    private GridView gvModules;

    /**
     * Lists shared with adsAdapter and moduleAdapter. They are created in the constructor so
     * onCreate can fill modules before any view or adapter exists.
     */
    private List<Ad> ads;
    private List<Module> modules;

    private AdsPagerAdapter adsAdapter;
    private GridViewLiveModuleAdapter moduleAdapter;
    private LoadAdsTask loadAdsTask;
    private LoadDynamicModuleTask loadDynamicModuleTask;

    private AdService adService;
    private AppService appService;
    /**
     * Set only after a successful dynamic module load; a failure or cancellation leaves it false,
     * so onStart tries again.
     */
    private boolean isLoadedDynamicModules;
    /**
     * Category code passed to AdService when fetching ads.
     */
    private String category;

    public LiveFragment() {

        ads = new ArrayList<Ad>();
        modules = new ArrayList<Module>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        category = "live_privilege";
        appService = AppService.getInstance();
        adService = AdService.getInstance();
        // Local modules are added before any view or adapter is built, so the grid lists them
        // first and dynamic modules come after them.
        loadLocalModule();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fgm_live, container, false);
            initWidgets(view);
            initAdsViewPager();
            initModuleGridView();
        } else {
            // A view can have only one parent, so the cached view is detached from its previous
            // container before it is returned to be attached again.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        return view;
    }

    @Override
    public void onStart() {
        // Ads are fetched again only while none have been added; an empty or failed result also
        // leaves the list empty, so each start retries.
        if (ads.size() == 0) {
            loadAds();
        }
        if (!isLoadedDynamicModules) {
            loadDynamicModule();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        // AsyncTask.cancel(true) interrupts the background work and stops onPostExecute from
        // running, so no result reaches the views after stop.
        if (loadAdsTask != null && !loadAdsTask.isCancelled()) {
            loadAdsTask.cancel(true);
        }
        if (loadDynamicModuleTask != null && !loadDynamicModuleTask.isCancelled()) {
            loadDynamicModuleTask.cancel(true);
        }
        super.onStop();
    }

    /**
     * Tapping an ad opens the screen that createAdIntent picks for the ad's category.
     */
    private void initAdsViewPager() {
        adsAdapter = new AdsPagerAdapter(getActivity(), ads);
        adsAdapter.setAdItemClickListener(new AdsPagerAdapter.OnAdItemClickListener() {
            @Override
            public void onClick(Ad ad) {
                startActivity(createAdIntent(ad));
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        adsViewPager.setAdapter(adsAdapter);
    }

    private void initWidgets(View view) {
        adsViewPager = (AutoScrollViewPager) view.findViewById(R.id.adsViewPager);
        gvModules = (GridView) view.findViewById(R.id.gvModules);
    }

    private void initModuleGridView() {
        moduleAdapter = new GridViewLiveModuleAdapter(getActivity(), this.modules);
        // A selector of color 0, which is fully transparent, hides the grid's default press
        // highlight.
        gvModules.setSelector(new ColorDrawable(0));
        gvModules.setAdapter(moduleAdapter);
    }

    private void loadDynamicModule() {
        loadDynamicModuleTask = new LoadDynamicModuleTask();
        loadDynamicModuleTask.execute();
    }

    /**
     * Adds six fixed modules in display order: privilege, rent, shop, cater, job and other. Rent,
     * shop, cater and other all open RentListActivity and differ only in their title and category
     * extras. Privilege opens CommodityListActivity and job opens JobListActivity.
     */
    private void loadLocalModule() {
        //特权
        LocalModule privilegeModule = new LocalModule();
        privilegeModule.setIcon(R.drawable.selector_live_privilege);
        privilegeModule.setTitle(getString(R.string.live_tab_privilege));
        privilegeModule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CommodityListActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.bottom_in, R.anim.no_anim);
            }
        });
        modules.add(privilegeModule);
        //租赁
        LocalModule rentModule = new LocalModule();
        rentModule.setIcon(R.drawable.selector_live_rent);
        rentModule.setTitle(getString(R.string.live_tab_rent));
        rentModule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RentListActivity.class);
                intent.putExtra("title", getString(R.string.live_tab_rent));
                intent.putExtra("category", "live_rent");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.bottom_in, R.anim.no_anim);
            }
        });
        modules.add(rentModule);
        //转让
        LocalModule shopModule = new LocalModule();
        shopModule.setIcon(R.drawable.selector_live_shop);
        shopModule.setTitle(getString(R.string.live_tab_shop));
        shopModule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RentListActivity.class);
                intent.putExtra("title", getString(R.string.live_tab_shop));
                intent.putExtra("category", "live_shop");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.bottom_in, R.anim.no_anim);
            }
        });
        modules.add(shopModule);
        //吃货
        LocalModule caterModule = new LocalModule();
        caterModule.setIcon(R.drawable.selector_live_cater);
        caterModule.setTitle(getString(R.string.live_tab_cater));
        caterModule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RentListActivity.class);
                intent.putExtra("title", getString(R.string.live_tab_cater));
                intent.putExtra("category", "live_cater");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.bottom_in, R.anim.no_anim);
            }
        });
        modules.add(caterModule);
        //兼职
        LocalModule jobModule = new LocalModule();
        jobModule.setIcon(R.drawable.selector_live_job);
        jobModule.setTitle(getString(R.string.live_tab_job));
        jobModule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), JobListActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.bottom_in, R.anim.no_anim);
            }
        });
        modules.add(jobModule);
        //其他
        LocalModule otherModule = new LocalModule();
        otherModule.setIcon(R.drawable.selector_live_other);
        otherModule.setTitle(getString(R.string.live_tab_other));
        otherModule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RentListActivity.class);
                intent.putExtra("title", getString(R.string.live_tab_other));
                intent.putExtra("category", "live_other");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.bottom_in, R.anim.no_anim);
            }
        });
        modules.add(otherModule);
    }

    private void loadAds() {
        loadAdsTask = new LoadAdsTask();
        loadAdsTask.execute();
    }

    /**
     * Maps an ad category to its detail screen: the rent, shop, cater and other lists all show
     * rents. Any other category returns null, and startActivity then throws on the null intent.
     */
    private Intent createAdIntent(Ad ad) {
        Intent intent = null;
        if ("live_rent".equals(ad.getCategoryCode()) || "live_shop".equals(ad.getCategoryCode())
                || "live_cater".equals(ad.getCategoryCode()) || "live_other".equals(ad.getCategoryCode())) {
            intent = new Intent(getActivity(), RentActivity.class);
            intent.putExtra("id", ad.getItemId());
            intent.putExtra("title", ad.getTitle());
        } else if ("live_job".equals(ad.getCategoryCode())) {
            intent = new Intent(getActivity(), JobActivity.class);
            intent.putExtra("id", ad.getItemId());
            intent.putExtra("title", ad.getTitle());
        } else if ("live_privilege".equals(ad.getCategoryCode())) {
            intent = new Intent(getActivity(), CommodityActivity.class);
            intent.putExtra("id", ad.getItemId());
            intent.putExtra("title", ad.getTitle());
        }
        return intent;
    }

    /**
     * The height is changed and laid out at once, so an ad bar already on screen collapses.
     */
    private void hideAdBar() {
        adsViewPager.getLayoutParams().height = 0;
        adsViewPager.requestLayout();
    }

    /**
     * Only the stored height changes here; it applies on the pager's next layout pass.
     */
    private void showAdBar() {
        adsViewPager.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.height_ad_bar);
    }

    /**
     * <b>类  名  称：</b>LoadAdsTask<br>
     * <b>类  描  述：</b>加载广告<br>
     */
    class LoadAdsTask extends AsyncTask<Void, Void, Object> {

        @Override
        protected Object doInBackground(Void... params) {
            // Returns either the page of ads or the caught AppException, so onPostExecute can tell
            // them apart by type. The request passes the saved campus, this fragment's category,
            // and 0 and 10 as paging arguments.
            Object result;
            try {
                result = adService.getAds(getActivity(), SettingsManager.getCampusId(), category, 0, 10);
                return result;
            } catch (AppException e) {
                result = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            // A null activity means the fragment was detached during the load, so the result is
            // dropped without touching views or resources.
            if (getActivity() == null) {
                return;
            }
            // A failure and an empty page both collapse the ad bar; only a page with at least one
            // ad adds the ads and restores the bar's height.
            if (AppException.class.isInstance(result)) {
                hideAdBar();
            } else {
                @SuppressWarnings("unchecked")
                PageDataWrapper<Ad> pageData = (PageDataWrapper<Ad>) result;
                List<Ad> adList = pageData.getData();
                if (adList.size() > 0) {
                    ads.addAll(adList);
                    adsAdapter.notifyDataSetChanged();
                    showAdBar();
                } else {
                    hideAdBar();
                }
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Fetches dynamic modules off the main thread and returns either the page or the caught
     * AppException. On success, each module gets a click listener that opens WebActivity with its
     * title and URL, and all of them are appended after the local modules. On failure nothing is
     * shown and isLoadedDynamicModules stays false.
     */
    class LoadDynamicModuleTask extends AsyncTask<Void, Void, Object> {

        @Override
        protected Object doInBackground(java.lang.Void... params) {
            Object result;
            try {
                result = appService.getModules(getActivity());
            } catch (AppException e) {
                result = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Same detached-fragment check as in the ad task.
            if (getActivity() == null) {
                return;
            }
            if (!AppException.class.isInstance(result)) {
                @SuppressWarnings("unchecked")
                PageDataWrapper<DynamicModule> pageData = (PageDataWrapper<DynamicModule>) result;
                List<DynamicModule> data = pageData.getData();
                // Each listener captures its own final module m, so every tile opens its own title
                // and URL.
                for (final DynamicModule m : data) {
                    m.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), WebActivity.class);
                            intent.putExtra("title", m.getTitle());
                            intent.putExtra("url", m.getUrl());
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.bottom_in, R.anim.no_anim);
                        }
                    });
                }
                modules.addAll(data);
                moduleAdapter.notifyDataSetChanged();
                isLoadedDynamicModules=true;
            }
            super.onPostExecute(result);
        }
    }
}
