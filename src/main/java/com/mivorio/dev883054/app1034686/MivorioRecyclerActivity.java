/*
 * Lists the sections named by getActivityClasses in a column grid and starts a section when it is
 * tapped. Each section gets one text row, labelled from the manifest. onCreate relies on the base
 * class order: super.onCreate applies the theme and calls setLayout. So the dashboard layout
 * exists before setupActivity sets the title and the recycler is looked up.
 */
package com.mivorio.dev883054.app1034686;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A screen listing the app's sections (getActivityClasses()) by their labels from the manifest; a
 * tap starts the section.
 */
public abstract class MivorioRecyclerActivity extends MivorioActivity {
    /**
     * Starting span count given to ColumnGridLayoutManager; PartsTest shows the dashboard at 2
     * before any layout.
     */
    private static final int BASE_SPAN_COUNT = 2;

    @Override
    protected void setLayout() {
        setContentView(R.layout.dashboard_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActivity();

        RecyclerView recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new ColumnGridLayoutManager(this, BASE_SPAN_COUNT));
        recyclerView.setAdapter(new SectionAdapter(getActivityClasses()));
    }

    private final class SectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final String[] classNames;

        SectionAdapter(String[] classNames) {
            this.classNames = classNames;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_1, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // Entries are relative to the package, so the package name and a dot are prefixed, the
            // same rule AppIndex.getIndex uses.
            final ComponentName component = new ComponentName(getPackageName(), getPackageName() + "." + classNames[position]);
            CharSequence label;
            try {
                PackageManager packageManager = getPackageManager();
                label = packageManager.getActivityInfo(component, 0).loadLabel(packageManager);
            } catch (PackageManager.NameNotFoundException e) {
                // A class not declared in the manifest still gets a row, labelled with its raw
                // entry.
                label = classNames[position];
            }
            ((TextView) holder.itemView).setText(label);
            // Set on every bind because a holder is reused for other positions; each listener
            // keeps the component of its own position.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityLauncher.start(MivorioRecyclerActivity.this, new Intent().setComponent(component));
                }
            });
        }

        @Override
        public int getItemCount() {
            return classNames.length;
        }
    }
}
