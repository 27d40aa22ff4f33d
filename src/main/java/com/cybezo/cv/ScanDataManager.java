/*
 * Holds the pages captured in one scan session and decides which screen fills the activity's
 * fragment container. Pages live in a copy-on-write list. Adding a page, removing a page and
 * setAutoScan each mark the object changed and notify Observable observers with a string tag,
 * either "scan_info_changed" or "auto_scan_changed". The show methods pick a capture, dot-modify
 * or edit fragment. Each also chooses whether to pop the back stack, replace with a back stack
 * entry, or replace without one. setContainer must run before any show method, because every show
 * method uses its FragmentManager and container id.
 */
package com.cybezo.cv;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.cybezo.cv.fragment.DotModifyFragment;
import com.cybezo.cv.fragment.EditFragment;
import com.cybezo.cv.fragment.ScanFragment;
import com.cybezo.cv.model.ScanInfo;
import com.cybezo.cv.work.ImageOperatePool;
import com.cybezo.scan.R;

import java.util.List;
import java.util.Observable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 缓存数据的manager
 *
 */
public final class ScanDataManager extends Observable implements ResReplacement{

    /**
     * Copy-on-write, so code that iterates the list while a page is added or removed sees a stable
     * snapshot instead of getting ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<ScanInfo> scanInfos;
    private boolean autoScan = false;
    private FragmentManager fragmentManager;
    private int containerId;

    /**
     * Created with the manager and reached through getImagePool. The preview screen loads page
     * bitmaps through it.
     */
    private ImageOperatePool imagePool;
    /**
     * Set only by showScanInfo when it leaves the dot-modify screen by popping the back stack.
     * Nothing in this class reads it or clears it.
     */
    public boolean dotModifyPending = false;//待处理的

    public ScanDataManager() {
        this(false);
    }

    /**
     * Sets the starting mode without notifying observers; only setAutoScan announces a change.
     */
    public ScanDataManager(boolean autoScan) {
        this.autoScan = autoScan;
        this.scanInfos = new CopyOnWriteArrayList<>();
        this.imagePool = new ImageOperatePool();
    }

    @Override
    public int getResId(ResType resType) {
        // A custom ResReplacement wins when it returns a positive id. If it returns 0 or less, or
        // no replacement is set, the library's own string below is used. Example: with no
        // replacement, string_cancel gives R.string.cancel. A type without a case here keeps the
        // replacement's value, or 0.
        int res = DocumentScan.resReplacement == null ? 0 : DocumentScan.resReplacement.getResId(resType);
        if(res <= 0) {
            switch (resType) {
                case string_cancel:
                    res = R.string.cancel;
                    break;
                case string_identifying:
                    res = R.string.identifying;
                    break;
                case string_scanning:
                    res = R.string.scanning;
                    break;
                case string_max_page_tip:
                    res = R.string.max_page_tip;
                    break;
                case string_crop:
                    res = R.string.crop;
                    break;
                case string_optimize:
                    res = R.string.optimize;
                    break;
                case string_restore:
                    res = R.string.restore;
                    break;
                case string_rotate:
                    res = R.string.rotate;
                    break;
                case string_delete:
                    res = R.string.delete;
                    break;
                case string_complete:
                    res = R.string.complete;
                    break;
                case string_edit_over:
                    res = R.string.edit_over;
                    break;
                case string_generating:
                    res= R.string.generating;
                    break;
                case string_pdf_name:
                    res= R.string.pdf_name;
                    break;
                case string_auto_scan:
                    res= R.string.auto_scan;
                    break;
                case string_mode_auto:
                    res= R.string.current_mode_is_auto;
                    break;
                case string_mode_manual:
                    res= R.string.current_mode_is_manual;
                    break;
            }
        }
        return res;
    }

    /**
     * Returns -1 when the page is not in the session.
     */
    public int indexOf(ScanInfo scanInfo) {
        return scanInfos.indexOf(scanInfo);
    }
    public ScanInfo getScanInfo(int index) {
        return scanInfos.get(index);
    }
    /**
     * Returns the live list itself. Changes made through it reach the session but skip setChanged
     * and never notify observers.
     */
    public List<ScanInfo> getScanInfos() {
        return scanInfos;
    }

    /**
     * Must be called before any show method, since they all dereference this FragmentManager.
     */
    public void setContainer(FragmentManager manager, int containerId) {
        this.fragmentManager = manager;
        this.containerId = containerId;
    }

    public void setAutoScan(boolean autoScan) {
        this.autoScan = autoScan;
        // Observable ignores notifyObservers unless setChanged ran first, so every mutator here
        // pairs the two.
        setChanged();
        notifyObservers("auto_scan_changed");
    }

    public ScanInfo getLastScanInfo() {
        // Returns null for an empty session instead of failing on index -1.
        return scanInfos.isEmpty() ? null : scanInfos.get(scanInfos.size() - 1);
    }

    public void removeScanInfo(int position) {
        // A position outside 0..size-1 throws IndexOutOfBoundsException before observers are told.
        scanInfos.remove(position);
        setChanged();
        notifyObservers("scan_info_changed");
    }

    public void addScanInfo(ScanInfo scanInfo){
        scanInfos.add(scanInfo);
        setChanged();
        notifyObservers("scan_info_changed");
    }

    /**
     *
     * @return 扫描页数
     */
    public int getCount() {
        return scanInfos.size();
    }

    /**
     * 从编辑或点修正界面返回,否则显示该扫描信息的拍照界面
     * @param scanInfo
     */
    public void showScanInfo(ScanInfo scanInfo) {
        // The choice depends on what the container shows now. From edit or dot-modify the back
        // stack is popped. From anything else, a new ScanFragment bound to this page replaces the
        // container without a back stack entry.
        Fragment fragment = fragmentManager.findFragmentById(containerId);
        if (fragment instanceof EditFragment) {
            fragmentManager.popBackStack();
        } else if (fragment instanceof DotModifyFragment) {
            // The flag is set before the pop, which FragmentManager carries out later rather than
            // during this call.
            dotModifyPending = true;
            fragmentManager.popBackStack();
        } else {
            fragmentManager.beginTransaction()
                    .replace(containerId, ScanFragment.newInstance(scanInfo))
                    .commit();
        }
    }

    /**
     *
     * 入参可以为空,进入点修正界面
     * @param scanInfo null 点修正最后一张图片
     */
    public void showDotModify(ScanInfo scanInfo) {
        List<ScanInfo> datas = getScanInfos();
        int index = -1;
        boolean hasDot = false;
        if (scanInfo != null) {
            // Example: with three pages and scanInfo null or not in the list, index stays -1 and
            // becomes 2, the last page. With an empty list it remains -1.
            index = datas.indexOf(scanInfo);
            hasDot = scanInfo.isUnmodified();
        }

        if (index < 0) {
            index = datas.size() - 1;
        }
        // An unmodified page is stacked, with pop animations, so a back press returns to the
        // previous screen. A page already adjusted replaces the current screen with no back stack
        // entry.
        if (hasDot) {
            fragmentManager.beginTransaction().setCustomAnimations(R.anim.activity_fade_in, R.anim.activity_fade_out, R.anim.activity_fade_in, R.anim.activity_fade_out).replace(containerId, DotModifyFragment.newInstance(index)).addToBackStack(null).commit();
        } else {
            fragmentManager.beginTransaction().setCustomAnimations(R.anim.activity_fade_in, R.anim.activity_fade_out).replace(containerId, DotModifyFragment.newInstance(index)).commit();
        }
    }

    public boolean isAutoScan() {
        return autoScan;
    }

    /**
     * 显示拍照界面
     */
    public void showScanFragment() {
        Fragment fragment = fragmentManager.findFragmentById(containerId);
        // Same back-stack rule as showScanInfo, but a fresh capture screen is not bound to any
        // page. The shown screen may have replaced the stacked one without an entry of its own,
        // which the pop would leave in place: it is removed first.
        if (fragment instanceof EditFragment || fragment instanceof DotModifyFragment) {
            fragmentManager.beginTransaction().remove(fragment).commit();
            fragmentManager.popBackStack();
        } else {
            // Outside edit and dot-modify, a capture screen not tied to any page replaces the
            // container with no back stack entry.
            fragmentManager.beginTransaction()
                    .replace(containerId, new ScanFragment())
                    .commit();
        }
    }


    /**
     *
     * @param scanInfo null 编辑最后一张
     */
    public void showEdit(ScanInfo scanInfo) {
        List<ScanInfo> scanInfoList = getScanInfos();
        int index = -1;
        if (scanInfo != null) {
            index = scanInfoList.indexOf(scanInfo);
        }
        // Same fallback as showDotModify: null or an unknown page means the last page.
        if (index < 0) {
            index = scanInfoList.size() - 1;
        }
        Fragment fragment = fragmentManager.findFragmentById(containerId);
        FragmentTransaction transision = fragmentManager.beginTransaction();
        // Coming from dot-modify, edit replaces it with a fade and no back stack entry, so back
        // from edit does not land on dot-modify. From any other screen, edit slides in and is
        // stacked, with reverse slides for the pop.
        if (fragment instanceof DotModifyFragment) {
            transision.setCustomAnimations(R.anim.activity_fade_in, R.anim.activity_fade_out);
        } else {
            transision.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_right_out);
            transision.addToBackStack(null);
        }
        transision.replace(containerId, EditFragment.newInstance(index))
                .commit();
    }

    /**
     *
     * @return 图片处理池
     */
    public ImageOperatePool getImagePool() {
        return imagePool;
    }
}
