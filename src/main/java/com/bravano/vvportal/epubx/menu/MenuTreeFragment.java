/*
 * Shows the reader's table of contents, taken from ReaderSettings.notes, as an expandable list and
 * passes a tapped entry to the activity's MenuItemClickListener. onCreateView finds the
 * RecyclerView and reads the singleton. onActivityCreated then builds the adapter, closes the
 * entries and posts a runnable that attaches the adapter and opens the current chapter. The
 * adapter draws rows by item type and does its own expanding: it inserts an entry's children right
 * after it, and it collapses by removing the following rows of deeper level. When menuLocked is
 * set, entries whose page is past lastMenuState are greyed and disabled, and both select and
 * toggle ignore them.
 */
package com.bravano.vvportal.epubx.menu;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.app.R;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.bravano.vvportal.BaseFragment2;
import com.bravano.vvportal.epubx.activity.ReaderActivity;
import com.bravano.vvportal.epubx.activity.model.HighlightItem;
import com.bravano.vvportal.epubx.activity.model.NoteItem;
import com.bravano.vvportal.epubx.activity.state.ReaderSettings;
import com.bravano.vvportal.epubx.activity.view.SelectorCL;

import java.util.ArrayList;
import java.util.List;

public class MenuTreeFragment extends BaseFragment2 {
    private Context context;
    private ReaderActivity activity;
    private ReaderSettings viewerState;

    /**
     * Assigned in setupMenuTree; until then selectItem does nothing.
     */
    private MenuItemClickListener selectEvent;
    private RecyclerView menuTreeRV;

    public MenuTreeFragment() {
    }

    /**
     * 查找当前章节并展开
     *
     * @param source adapter item 资源
     * @param adapter 目录适配器
     */
    private void expandCurrentChapter(List<NoteItem> source, MenuTreeAdapter adapter) {
        // Opens at most one entry, the first whose page equals currentPage. The index i is passed
        // as an adapter position. That matches source because the adapter was built from this list
        // and no rows have been inserted yet.
        for (int i = 0; i < source.size(); i++) {
            NoteItem entry = source.get(i);
            // 子条目过多时不展开
            if (viewerState.currentPage == entry.page && entry.children.size() <= 50) {
                adapter.expand(i, false);
                return;
            }
        }
    }

    /**
     * 初始化控件
     */
    private void initView(View rootView) {
        menuTreeRV = rootView.findViewById(R.id.rv_menu_menu);
    }

    /**
     * 折展
     */
    private void onItemChildClick(MenuTreeAdapter menuTreeAdapter, BaseQuickAdapter adapter, View view, int position) {
        int id = view.getId();
        // The adapter registers the arrow id as a child-click view. A tap on the rest of the row
        // arrives through onItemClick instead.
        switch (id) {
            case R.id.root_epub_menu_tree://菜单条目
            {
                selectItem(menuTreeAdapter, position);

                break;
            }
            case R.id.iv_epub_menu_tree://展开／折叠
            {
                toggleExpand(menuTreeAdapter, position);

                break;
            }
        }
    }

    private void onItemClick(MenuTreeAdapter menuTreeAdapter, BaseQuickAdapter adapter, View view, int position) {
        selectItem(menuTreeAdapter, position);
    }

    /**
     * 更新菜单目录
     */
    private void afterLoadingMenuTree(MenuTreeAdapter adapter, List<NoteItem> source) {
        menuTreeRV.setAdapter(adapter);

        expandCurrentChapter(source, adapter);

    }

    /**
     * 新建实例
     */
    public static MenuTreeFragment newInstance() {
        MenuTreeFragment fragment = new MenuTreeFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * 折展
     */
    private void toggleExpand(MenuTreeAdapter menuTreeAdapter, int position) {
        NoteItem entry = menuTreeAdapter.getItem(position);
        if (null == entry) return;
        //如果打开menu lock 且 条目页数大于最后页数
        if (viewerState.menuLocked && entry.page > viewerState.lastMenuState) return;
        // Collapsing also removes any deeper rows shown under the entry; see collapse.
        if (entry.isExpanded()) {
            menuTreeAdapter.collapse(position);
        } else {
            menuTreeAdapter.expand(position);
        }
    }

    /**
     * 选择
     */
    private void selectItem(MenuTreeAdapter menuTreeAdapter, int position) {
        if (selectEvent != null) {
            NoteItem item = menuTreeAdapter.getItem(position);
            if (item == null) return;
            //如果打开menu lock 且 条目页数大于最后页数
            if (viewerState.menuLocked && item.page > viewerState.lastMenuState) return;
            // onMenuItemSelected takes a HighlightItem, so NoteItem must be a HighlightItem
            // subtype for this call to compile.
            selectEvent.onMenuItemSelected(item);
        }
    }

    /**
     * 加载菜单
     */
    private void setupMenuTree() {
        // Stays empty when useMenuTree is off, so the adapter starts with no rows.
        List<NoteItem> entries = new ArrayList<>();
        if (viewerState.useMenuTree) {
            // The copy keeps the adapter's inserts and removals from changing viewerState.notes.
            // The NoteItem objects are shared, though, so clearing their expanded flags also
            // changes the singleton's items. Each entry then starts closed, matching the adapter,
            // which shows no children until expand is called.
            entries = new ArrayList<>(viewerState.notes);
            for (NoteItem note : entries){
                if (note.expanded){
                    note.setExpanded(false);
                }
            }
        }

        menuTreeRV.setHasFixedSize(true);//确定RecyclerView的大小是固定的
        menuTreeRV.setOverScrollMode(View.OVER_SCROLL_NEVER);
        menuTreeRV.setLayoutManager(new LinearLayoutManager(context));
        MenuTreeAdapter adapter = new MenuTreeAdapter(entries);
        // Fetched before the adapter is attached, so selectEvent is set before any tap can reach
        // selectItem.
        selectEvent = activity.getMenuItemClickListener();
        adapter.setOnItemClickListener((quickAdapter, view, position) -> onItemClick(adapter, quickAdapter, view, position));
        adapter.setOnItemChildClickListener((quickAdapter, view, position) -> onItemChildClick(adapter, quickAdapter, view, position));
        // entries is reassigned above, so the lambda needs this effectively final copy.
        List<NoteItem> finalEntries = entries;
        menuTreeRV.post(() -> afterLoadingMenuTree(adapter, finalEntries));
    }

    @Override
    public void onDetach() {
        context = null;
        activity = null;
        super.onDetach();
    }

    @Override
    protected void onContextAttached(Context context) {
        this.context = context;
        // The cast throws ClassCastException if the host is not a ReaderActivity.
        this.activity = (ReaderActivity) getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setupMenuTree needs menuTreeRV and viewerState from onCreateView and the activity from
        // onContextAttached; onActivityCreated runs after both.
        setupMenuTree();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.viewer_fragement_menu_menu, container, false);

        getArguments();

        viewerState = ReaderSettings.getInstance();

        initView(rootView);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Static, so it reads the singleton itself instead of using the fragment's field.
     */
    static class MenuTreeAdapter extends BaseMultiItemQuickAdapter<NoteItem, BaseViewHolder> {

        private final int selectedColor;
        private final int normalColor;
        private final int disabledColor;
        private ReaderSettings viewerState;

        public MenuTreeAdapter(List<NoteItem> data) {
            super(data);
            this.viewerState = ReaderSettings.getInstance();

            // BaseMultiItemQuickAdapter picks the layout from each NoteItem's item type. Types 0
            // and 1 share the tree-row layout and differ in how convert sizes the arrow; type 2
            // uses the child layout.
            this.addItemType(0, R.layout.viewer_item_menu_menu_tree);
            this.addItemType(1, R.layout.viewer_item_menu_menu_tree);
            this.addItemType(2, R.layout.viewer_item_menu_menu_tree_child);
            addChildClickViewIds(R.id.iv_epub_menu_tree);

            // Parsed once here and reused on every bind.
            selectedColor = Color.parseColor("#08b7a8");
            normalColor = Color.parseColor("#666666");
            disabledColor = Color.parseColor("#dcdddd");
        }

        /**
         * 当前页，变颜色
         */
        private void applyCurrentColor(NoteItem entry, TextView textView) {
            textView.setTextColor(viewerState.currentPage == entry.page ? selectedColor : normalColor);
        }


        /**
         * 如果打开了加锁 且 当前章节未解锁，设置灰色
         */
        private boolean applyLockedColor(NoteItem entry, TextView textView) {
            // Returns true when it has greyed the text, so callers skip their own colour.
            // setItemEnabled applies the same test to the row's enabled state.
            if (viewerState.menuLocked && entry.page > viewerState.lastMenuState) {
                textView.setTextColor(disabledColor);
                return true;
            }
            return false;
        }

        @Override
        protected void convert(BaseViewHolder vh, NoteItem entry) {
            if (entry == null) return;

            // Any type other than 0 or 1 is drawn as a leaf.
            switch (vh.getItemViewType()) {
                case 0: {
                    convertRootItem(vh, entry);
                    break;
                }
                case 1: {
                    convertExpandableItem(vh, entry);
                    break;
                }
                default: {
                    convertLeafItem(vh, entry);
                    break;
                }
            }

            // Runs for every row type, so each layout registered above must contain a SelectorCL
            // with this id.
            SelectorCL rootView = vh.getView(R.id.root_epub_menu_tree);
            setItemEnabled(entry, rootView);
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return super.onCreateViewHolder(parent, viewType);
        }

        /** Shows the entry's children under it (BRVAH 2's expandable rows, which 3.x lacks). */
        void expand(int position, boolean animate) {
            // Does nothing if the entry is already open or has no children. Example: opening
            // position 3 with four children puts them at positions 4 to 7 and moves the old row 4
            // to 8. notifyItemChanged then redraws the arrow on row 3.
            NoteItem entry = getItem(position);
            if (!entry.expanded && !entry.children.isEmpty()) {
                entry.expanded = true;
                addData(position + 1, entry.children);
                notifyItemChanged(position);
            }
        }

        void expand(int position) {
            expand(position, true);
        }

        /** Takes the entry's shown rows (and theirs) away. */
        void collapse(int position) {
            NoteItem entry = getItem(position);
            if (entry.expanded) {
                int last = position;
                // The following rows with a higher level are the entry's visible descendants.
                // Their expanded flags are cleared so that reopening the entry shows only its
                // direct children. Example: position 2 at level 0, followed by two level-1 rows
                // and then a level-0 row, stops with last at 4 and removes two rows.
                while (last + 1 < getData().size() && getData().get(last + 1).level > entry.level) {
                    getData().get(last + 1).expanded = false;
                    last++;
                }
                entry.expanded = false;
                // Clearing the backing list directly sends no notifications, hence the explicit
                // range removal that follows, counted as last - position.
                getData().subList(position + 1, last + 1).clear();
                notifyItemRangeRemoved(position + 1, last - position);
                notifyItemChanged(position);
            }
        }

        /**
         * 1. 文本
         * 2. 图片（展开折叠）
         * 3. 间距
         */
        private void convertRootItem(BaseViewHolder vh, NoteItem entry) {
            TextView textView = vh.getView(R.id.tv_epub_menu_tree);
            ImageView imageView = vh.getView(R.id.iv_epub_menu_tree);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
            // Root rows keep the arrow 26dp wide with 5dp right padding. Expandable rows widen it
            // to 47dp with 21dp left padding, which indents them.
            params.width = com.blankj.utilcode.util.SizeUtils.dp2px(26f);
            imageView.setPadding(0, 0, com.blankj.utilcode.util.SizeUtils.dp2px(5f), 0);

            if (entry.children.isEmpty()) {
                // INVISIBLE keeps the arrow's space, so the titles of rows with and without
                // children stay aligned.
                imageView.setVisibility(View.INVISIBLE);

                textView.setTextColor(normalColor);
            } else {
                imageView.setVisibility(View.VISIBLE);

                if (!entry.expanded) {
                    imageView.setImageResource(R.mipmap.ic_epub_menu_collapse);
                } else {
                    imageView.setImageResource(R.mipmap.ic_epub_menu_expand);

                    textView.setTextColor(normalColor);
                }
            }
            // This sets the final colour and replaces any set above: grey when locked, otherwise
            // the selected colour on the current page and normal elsewhere.
            if (!applyLockedColor(entry, textView)) {
                applyCurrentColor(entry, textView);
            }
            textView.setText(entry.title);
        }

        /**
         * 可以展开折叠的item
         * 1. 文本
         * 2. 图片（展开折叠）
         * 3. 间距
         */
        private void convertExpandableItem(BaseViewHolder vh, NoteItem entry) {
            TextView textView = vh.getView(R.id.tv_epub_menu_tree);
            ImageView imageView = vh.getView(R.id.iv_epub_menu_tree);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
            params.width = com.blankj.utilcode.util.SizeUtils.dp2px(47f);
            imageView.setPadding(com.blankj.utilcode.util.SizeUtils.dp2px(21f), 0, com.blankj.utilcode.util.SizeUtils.dp2px(5f), 0);

            // Expandable rows are either grey or normal; they never take the selected colour.
            if (!applyLockedColor(entry, textView)) {
                textView.setTextColor(normalColor);
            }

            if (entry.children.isEmpty()) {
                imageView.setVisibility(View.INVISIBLE);
            } else {
                imageView.setVisibility(View.VISIBLE);
                // The expand icon marks an open entry and the collapse icon a closed one.
                imageView.setImageResource(entry.expanded ? R.mipmap.ic_epub_menu_expand : R.mipmap.ic_epub_menu_collapse);
            }
            textView.setText(entry.title);
        }

        /**
         * 不可展开的item
         */
        private void convertLeafItem(BaseViewHolder vh, NoteItem entry) {
            TextView textView = vh.getView(R.id.tv_epub_menu_tree);

            // Leaf rows look up no arrow view; only the title and its colour are set.
            textView.setText(entry.title);

            if (!applyLockedColor(entry, textView)) {
                textView.setTextColor(normalColor);
            }
        }

        /**
         * 打开菜单锁_当前页数大于常用页数
         */
        private void setItemEnabled(NoteItem entry, SelectorCL root) {
            boolean enabled = true;
            // Same lock test as applyLockedColor, so a greyed row is also disabled.
            if (viewerState.menuLocked && entry.page > viewerState.lastMenuState) {
                enabled = false;
            }
            root.setEnable(enabled);
        }
    }

    public interface MenuItemClickListener {
        /**
         * Receives the NoteItem chosen in selectItem.
         */
        void onMenuItemSelected(HighlightItem item);
    }
}
