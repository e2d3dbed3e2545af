/*
 * Runs the theme or wallpaper store: a view model loads categories, trending items, sections and
 * recent items into LiveData, and every change rebuilds a flat list of rows that a single adapter
 * shows. Rows are titles, joined text lines, "Show all/less" toggles or items; toggling a section
 * flips its index in expandedSections and renders again. Scrolling to the bottom asks the view
 * model for more, and a retry button reloads after an error. Tapping an item either opens a
 * theme's detail screen or downloads a wallpaper in the background and applies it.
 */
package com.welrovan.smart.android.settings.ui;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.Utilities;
import com.welrovan.smart.android.core.api.AppExecutors;
import com.welrovan.smart.android.dytheme.db.TagType;
import com.welrovan.smart.android.dytheme.db.entity.DyCategoryEntity;
import com.welrovan.smart.android.dytheme.db.entity.DyThemeEntity;
import com.welrovan.smart.android.dytheme.db.entity.DyWallpaperEntity;
import com.welrovan.smart.android.dytheme.model.DySectionItem;
import com.welrovan.smart.android.dytheme.model.SectionItem;
import com.welrovan.smart.android.dytheme.model.ThemeSectionItem;
import com.welrovan.smart.android.dytheme.model.TrendingItem;
import com.welrovan.smart.android.dytheme.model.WallpaperSectionItem;
import com.welrovan.smart.android.dytheme.repository.DyThemeRepository;
import com.welrovan.smart.android.dytheme.repository.DyWallpaperRepository;
import com.welrovan.smart.android.dytheme.repository.IDyRepository;
import com.welrovan.smart.android.dytheme.utils.DyExtensionsKt;
import com.welrovan.smart.android.dytheme.vm.DyCallbacksKt;
import com.welrovan.smart.android.dytheme.vm.DyViewModelX;

import org.json.JSONException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kotlin.Unit;

/**
 * The theme store: DyViewModelX's categories, trending items and sections, for themes, or for
 * wallpapers when started with EXTRA_TAG_TYPE "Wallpaper". The end of the list loads more of the
 * recent section. A theme opens its detail screen; a wallpaper is downloaded and set.
 */
public class ThemesActivity extends AppCompatActivity {

    public static final String EXTRA_TAG_TYPE = "tag_type";
    /** The theme's JSON (DyThemeEntity.toJSon, with id, creator and filePath) in the intent that opens ThemeDetailActivity. */
    public static final String EXTRA_THEME = "theme";
    /** The items a section shows until "Show all" is tapped. */
    private static final int COLLAPSED_ITEMS = 4;
    /**
     * Row kinds; only ROW_ITEM uses a separate view type.
     */
    private static final int ROW_TITLE = 0;
    private static final int ROW_TEXT = 1;
    private static final int ROW_TOGGLE = 2;
    private static final int ROW_ITEM = 3;

    /**
     * Static, so one failure hides the banner for every screen in the process until
     * setAdMobBannerLoaded.
     */
    private static boolean adMobBannerError;

    DyViewModelX<Object> viewModel;
    private TagType tagType;
    /**
     * Rebuilt from scratch by each render; the adapter reads it by position.
     */
    private final List<Row> rows = new ArrayList<>();
    /**
     * Indexes of sections the user has expanded; they survive renders but not a new activity.
     */
    private final Set<Integer> expandedSections = new HashSet<>();
    private final StoreAdapter adapter = new StoreAdapter();

    /** The detail screens try AdMob's banner until it has failed once. */
    public static boolean shouldShowAdMobBanner() {
        return !adMobBannerError;
    }

    public static void setAdMobBannerLoaded() {
        adMobBannerError = false;
    }

    public static void setAdMobBannerError() {
        adMobBannerError = true;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_themes);
        String type = getIntent().getStringExtra(EXTRA_TAG_TYPE);
        // No extra means themes; any other value must be a TagType name or valueOf throws.
        tagType = type == null ? TagType.Theme : TagType.valueOf(type);
        setTitle(tagType == TagType.Theme ? R.string.themes_title : R.string.wallpapers_title);

        // The two repositories hold different item types; the double cast lets one Object-typed
        // view model serve both.
        IDyRepository<Object> repository = (IDyRepository<Object>) (IDyRepository<?>) (tagType == TagType.Theme
                ? DyThemeRepository.getInstance() : DyWallpaperRepository.getInstance());
        // The factory runs only when no view model is stored for this activity yet, so after
        // rotation the existing model and its data are reused.
        viewModel = new ViewModelProvider(this, new ViewModelProvider.Factory() {
            @NonNull
            @Override
            public <V extends ViewModel> V create(@NonNull Class<V> modelClass) {
                return (V) new DyViewModelX<>(repository);
            }
        }).get(DyViewModelX.class);

        RecyclerView list = findViewById(R.id.themes_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // canScrollVertically(1) is false once the list is at its bottom; canLoadMore
                // gates the repeated onScrolled calls.
                if (!recyclerView.canScrollVertically(1) && viewModel.canLoadMore()) {
                    viewModel.loadMore(ThemesActivity.this);
                }
            }
        });
        View progress = findViewById(R.id.themes_progress);
        View error = findViewById(R.id.themes_error);
        findViewById(R.id.themes_retry).setOnClickListener(v -> {
            // The error view is hidden before reloading; onLoaded shows it again if the reload
            // fails.
            viewModel.getErrorState().setValue(false);
            viewModel.reload(this, tagType, this::onLoaded);
        });

        viewModel.getLoadingState().observe(this, loading -> progress.setVisibility(loading ? View.VISIBLE : View.GONE));
        viewModel.getErrorState().observe(this, failed -> error.setVisibility(failed ? View.VISIBLE : View.GONE));
        // One observer for all four LiveData: any change redraws the whole list.
        Observer<Object> render = changed -> render();
        viewModel.getCategories().observe(this, render);
        viewModel.getTrendingList().observe(this, render);
        viewModel.getSections().observe(this, render);
        viewModel.getRecentItems().observe(this, render);
        // Loads only on a first start, or after recreation if categories never arrived.
        if (savedInstanceState == null || viewModel.getCategories().getValue() == null) {
            viewModel.init(this, tagType, this::onLoaded);
        }
    }

    /**
     * A Kotlin callback, hence the Unit return; a successful load only signals, as the data comes
     * through LiveData.
     */
    private Unit onLoaded(Boolean loaded) {
        if (!loaded) {
            viewModel.getErrorState().setValue(true);
        }
        return Unit.INSTANCE;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The single item is labelled with the other kind's title.
        menu.add(tagType == TagType.Theme ? R.string.wallpapers_title : R.string.themes_title)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    /** The one menu item opens the store of the other kind. */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        TagType other = tagType == TagType.Theme ? TagType.Wallpaper : TagType.Theme;
        startActivity(new Intent(this, ThemesActivity.class).putExtra(EXTRA_TAG_TYPE, other.name()));
        return true;
    }

    /** Opens the theme's detail screen, ThemeDetailActivity, with the theme's JSON and its server's fields. */
    void openTheme(DyThemeEntity theme) {
        Intent intent = new Intent(this, ThemeDetailActivity.class);
        try {
            // A JSONException here means nothing opens.
            intent.putExtra(EXTRA_THEME, theme.toJSon(Collections.emptyList()).put("id", theme.getServerId())
                    .put("creator", theme.getCreator()).put("filePath", theme.getFilePath()).toString());
        } catch (JSONException e) {
            return;
        }
        Utilities.startActivitySafely(this, intent);
    }

    /** Downloads the wallpaper, sets it as the device's wallpaper and shows it as downloaded. */
    void setWallpaper(DyWallpaperEntity wallpaper) {
        // The background work uses the application context, which outlives this activity.
        Context app = getApplicationContext();
        AppExecutors.INSTANCE.executeOnIoThread(() -> {
            boolean set = false;
            // A null file or an IOException while setting the stream both end in the failure
            // toast.
            File file = DyWallpaperRepository.getInstance().download(app, wallpaper);
            if (file != null) {
                try (InputStream in = new FileInputStream(file)) {
                    WallpaperManager.getInstance(app).setStream(in);
                    set = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            int message = set ? R.string.themes_wallpaper_set : R.string.themes_wallpaper_failed;
            // The toast and the view model's download state are updated on the main thread; the
            // callback renders again so the item shows as downloaded.
            AppExecutors.INSTANCE.executeOnMainThread(() -> {
                Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
                viewModel.updateDownloadStatus(wallpaper.getUuid(), updated -> {
                    render();
                    return Unit.INSTANCE;
                });
            });
        });
    }

    /**
     * Order of rows: categories, trending, the view model's sections, then downloaded items if no
     * recent section came from the server.
     */
    private void render() {
        rows.clear();
        List<DyCategoryEntity> categories = viewModel.getCategories().getValue();
        if (categories != null) {
            List<String> names = new ArrayList<>();
            for (DyCategoryEntity category : categories) {
                // a category whose status is off has the count -1
                if (category.getCount() >= 0) {
                    // A category "Nature" with count 12 is shown as "Nature (12)".
                    names.add(category.getName() + " (" + category.getCount() + ")");
                }
            }
            addText(R.string.themes_categories, names);
        }
        List<TrendingItem> trending = viewModel.getTrendingList().getValue();
        if (trending != null) {
            List<String> names = new ArrayList<>();
            for (TrendingItem item : trending) {
                names.add(item.getName());
            }
            addText(R.string.themes_trending, names);
        }
        boolean recentShown = false;
        List<DySectionItem<Object>> sections = viewModel.getSections().getValue();
        if (sections != null) {
            for (DySectionItem<Object> section : sections) {
                addSection(section.getIndex(), getString(section.getTitle()), section.getItems());
                // Records whether the server already supplied the recent section, so it is not
                // added twice.
                recentShown |= section.getIndex() == DyCallbacksKt.SECTION_RECENT;
            }
        }
        // without the server, the recent items are the downloaded ones
        List<Object> recent = viewModel.getRecentItems().getValue();
        if (!recentShown && recent != null) {
            addSection(DyCallbacksKt.SECTION_RECENT, getString(R.string.themes_downloaded), recent);
        }
        // The whole list changed, so the adapter is told to rebind everything.
        adapter.notifyDataSetChanged();
    }

    private void addText(int title, List<String> texts) {
        // An empty list adds neither the title nor the text row.
        if (!texts.isEmpty()) {
            rows.add(new Row(ROW_TITLE, getString(title), null, 0));
            rows.add(new Row(ROW_TEXT, String.join("  ·  ", texts), null, 0));
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void addSection(int index, String header, List<Object> items) {
        // The section type follows the store kind; the raw cast matches the items to it.
        SectionItem<?> section = tagType == TagType.Theme
                ? new ThemeSectionItem(header, (List) items) : new WallpaperSectionItem(header, (List) items);
        // The recent section is always shown in full; others only once expanded.
        section.showAll(index == DyCallbacksKt.SECTION_RECENT || expandedSections.contains(index));
        // A section that reports itself not visible adds no rows.
        if (!section.isVisible()) {
            return;
        }
        rows.add(new Row(ROW_TITLE, section.getHeader(), null, index));
        // Ten items collapsed give four item rows and a "Show all" toggle; expanded, ten rows and
        // "Show less". Sections of four or fewer items get no toggle.
        int shown = section.isAllVisible() ? items.size() : Math.min(COLLAPSED_ITEMS, items.size());
        for (int i = 0; i < shown; i++) {
            rows.add(new Row(ROW_ITEM, null, items.get(i), index));
        }
        if (index != DyCallbacksKt.SECTION_RECENT && items.size() > COLLAPSED_ITEMS) {
            int toggle = section.isAllVisible() ? R.string.themes_show_less : R.string.themes_show_all;
            rows.add(new Row(ROW_TOGGLE, getString(toggle), null, index));
        }
    }

    /**
     * text is set for title, text and toggle rows, item only for item rows; section is the section
     * index, 0 for category and trending rows.
     */
    private static final class Row {
        final int kind;
        final CharSequence text;
        final Object item;
        final int section;

        Row(int kind, CharSequence text, Object item, int section) {
            this.kind = kind;
            this.text = text;
            this.item = item;
            this.section = section;
        }
    }

    private static final class Holder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView name;
        final TextView info;

        Holder(View view) {
            super(view);
            thumb = view.findViewById(R.id.dy_item_thumb);
            name = view.findViewById(R.id.dy_item_name);
            info = view.findViewById(R.id.dy_item_info);
        }
    }

    private final class StoreAdapter extends RecyclerView.Adapter<Holder> {

        @Override
        public int getItemCount() {
            return rows.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Titles, text lines and toggles share a plain TextView; only items inflate the store
            // layout.
            return rows.get(position).kind == ROW_ITEM ? ROW_ITEM : ROW_TEXT;
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == ROW_ITEM) {
                return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dy_store, parent, false));
            }
            TextView text = new TextView(parent.getContext());
            // 12 dp side padding and 6 dp top and bottom.
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            text.setPadding(padding, padding / 2, padding, padding / 2);
            text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new Holder(text);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            Row row = rows.get(position);
            if (row.kind != ROW_ITEM) {
                TextView text = (TextView) holder.itemView;
                text.setText(row.text);
                text.setTextSize(row.kind == ROW_TITLE ? 18 : 14);
                text.setTypeface(null, row.kind == ROW_TITLE ? Typeface.BOLD : Typeface.NORMAL);
                text.setTextColor(getResources().getColor(row.kind == ROW_TOGGLE ? R.color.themes_toggle : R.color.themes_text));
                // Non-toggle rows clear the listener because recycled views may still carry a
                // toggle's.
                text.setOnClickListener(row.kind != ROW_TOGGLE ? null : v -> {
                    // remove returns false when the section was collapsed, so it is added: each
                    // tap flips it.
                    if (!expandedSections.remove(row.section)) {
                        expandedSections.add(row.section);
                    }
                    render();
                });
                return;
            }
            String thumb;
            // Theme items open their detail screen; anything else is treated as a wallpaper and
            // applied on tap.
            if (row.item instanceof DyThemeEntity) {
                DyThemeEntity theme = (DyThemeEntity) row.item;
                holder.name.setText(theme.getName());
                holder.info.setText(theme.isDownloaded() ? getString(R.string.themes_downloaded)
                        : getString(R.string.themes_by, theme.getCreator(), theme.getDownloads()));
                thumb = theme.getThumb();
                holder.itemView.setOnClickListener(v -> openTheme(theme));
            } else {
                DyWallpaperEntity wallpaper = (DyWallpaperEntity) row.item;
                holder.name.setText(wallpaper.getName());
                holder.info.setText(wallpaper.isDownloaded() ? getString(R.string.themes_downloaded)
                        : getString(R.string.themes_by, wallpaper.getCreator(), wallpaper.getDownloads()));
                thumb = wallpaper.getThumb();
                holder.itemView.setOnClickListener(v -> setWallpaper(wallpaper));
            }
            // The thumbnail name becomes a URL through toWallpaperUrl; Glide ties the load to this
            // activity's lifecycle.
            Glide.with(ThemesActivity.this).load(DyExtensionsKt.toWallpaperUrl(thumb)).into(holder.thumb);
        }
    }
}
