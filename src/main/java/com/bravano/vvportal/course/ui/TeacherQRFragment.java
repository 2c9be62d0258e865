/*
 * Shows a teacher's QR code image in a dialog fragment and lets the user save it to the public
 * Pictures folder. showQrDialog and dismissQrDialog look the fragment up by one fixed tag; showing
 * does nothing while a fragment with that tag is found. The image path arrives in the arguments,
 * is joined to the configured base URL and loaded into the image view, and the loaded drawable is
 * kept. Saving first goes through the storage permission helper. Once permission is granted, the
 * kept drawable is drawn into a bitmap, written as a JPEG and passed to the media scanner.
 */
package com.bravano.vvportal.course.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.touchv.aGM4nb2.R;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.image.ImageLoader;
import com.bravano.vvportal.qr.PermissionHelper;
import com.bravano.vvportal.util.BuyTracker;
import com.bravano.vvportal.util.FragmentUtil;
import com.yanzhenjie.permission.RequestExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

public class TeacherQRFragment extends BaseFragment {

    /**
     * Removal uses commitAllowingStateLoss so it can run after the host has saved its state;
     * nothing happens if no fragment carries the tag.
     */
    public static void dismissQrDialog(FragmentManager fragmentManager) {
        TeacherQRFragment fragment = (TeacherQRFragment) fragmentManager.findFragmentByTag("FRAG_TEACHER_QR");
        if (fragment == null) {
            return;
        }

        FragmentTransaction fragmentTransaction = FragmentUtil.beginTransaction(fragmentManager);
        fragmentTransaction.remove(fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @BindView(R.id.iv_teacher_qr)
    ImageView ivQR;
    /**
     * Set only once the image has loaded; while it is null, saving does nothing.
     */
    Drawable qrDrawable;
    private Unbinder unbinder;

    private String qrPath;
    /**
     * Cast from getActivity in onAttach, so the host must be a HostActivity; used for permission
     * rationale, alerts and toasts.
     */
    private HostActivity activity;

    public static TeacherQRFragment newInstance(String qrPath) {

        Bundle args = new Bundle();
        // Stored under key "1", which onCreate reads back.
        args.putString("1", qrPath);

        TeacherQRFragment fragment = new TeacherQRFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static void showQrDialog(FragmentManager fragmentManager, final String qrPath) {
        TeacherQRFragment fragment = (TeacherQRFragment) fragmentManager.findFragmentByTag("FRAG_TEACHER_QR");
        if (fragment != null) {
            return;
        }

        TeacherQRFragment.newInstance(qrPath).show(fragmentManager, "FRAG_TEACHER_QR");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs in onStart, when getDialog returns the created dialog, so its window can be set up.
        BuyTracker.setupDialogWindow(getDialog());
    }

    private void loadQrImage() {
        // 拼完整的url 通过app config
        String url = BaseApplication.instance.appConfig.baseUrl + "/" + qrPath;
        ImageLoader.with(this).load(url).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // Returning false in both callbacks lets the loader still place the result into
                // ivQR; the drawable is kept here for saving.
                qrDrawable = resource;
                return false;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }
        }).into(ivQR);
    }

    @Override
    protected void onAttachContext(Context context) {

    }


    /**
     * 申请文件读写权限
     */
    private void requestStoragePermission(Context context, List<String> permissions, RequestExecutor request) {
        // 提示用户开启文件读写权限
        activity.showPermissionRationale(R.string.sd_request, context, permissions, request);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (HostActivity) getActivity();
    }

    private void onPermissionGranted(List<String> permissions) {
        // The permission list is ignored; a grant leads straight to saving.
        saveQrToGallery();
    }

    private void onPermissionDenied(List<String> permissions) {
        activity.showAlert(R.string.sd_deny);
    }

    @OnClick(R.id.iv_teacher_close)
    public void onCloseClick() {
        dismissQrDialog(getActivity().getSupportFragmentManager());
    }

    @OnClick(R.id.btn_teacher_qr_save)
    public void onTeacherSaveClick() {
        // Passes the rationale, grant and denial handlers to the permission helper; saving is
        // started only from the grant handler.
        PermissionHelper.requestStoragePermission(this,
                this::requestStoragePermission,
                this::onPermissionGranted,
                this::onPermissionDenied);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(1, R.style.dialog_fragment_theme_no_full_screen);

        Bundle data = getArguments();
        // Expects the arguments set by newInstance.
        qrPath = data.getString("1");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_teacher_qr, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Loading starts only after ButterKnife has bound ivQR, which the load targets.
        loadQrImage();

        return view;
    }

    @Override
    public void onDestroyView() {
        // Clears the bound view references before the view is destroyed.
        unbinder.unbind();
        super.onDestroyView();
    }

    private void saveQrToGallery() {
        try {
            // Without a loaded drawable there is nothing to save, so the method returns silently.
            if(qrDrawable == null) return;

            // 拿到手机多媒体存储图片的公共目录，没有该路径自动创建
            File appDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            String qrTitle = getString(com.umeng.umzid.R.string.app_name);
            // A random UUID keeps each file name unique, e.g. the app name followed by "_", the
            // UUID and ".jpg".
            String fileName = qrTitle + "_" + UUID.randomUUID().toString() + ".jpg";
            // 在指定的公共多媒体目录下创建了文件
            File file = new File(appDir, fileName);
            if (!appDir.exists()) {
                appDir.mkdirs();
            }
            // 得到文件的输出流
            FileOutputStream fos = new FileOutputStream(file);
            // 以JPEG的格式，100的质量压缩输出到文件
            Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
            // The bitmap takes the drawable's intrinsic size and the bounds are set to match, so
            // the image is drawn at full size.
            int width = qrDrawable.getIntrinsicWidth();
            int height = qrDrawable.getIntrinsicHeight();
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            qrDrawable.setBounds(0, 0, width, height);
            qrDrawable.draw(canvas);
            bitmap.compress(format, 100, fos);
            // 刷新输出流的缓冲区
            fos.flush();
            // 关闭输出流
            fos.close();

            // 调用Android系统的媒体扫描器来更新系统的图片库
            MediaScannerConnection.scanFile(BaseApplication.instance,
                    new String[]{file.toString()}, null,
                    (path, uri) -> {

                    });

            // The tip replaces the emulated-storage prefix with "sdcard" to shorten the path
            // shown.
            String tip = "图片位置：\n" + file.toString().replace("storage/emulated/0", "sdcard");
            Toast.makeText(activity, tip, Toast.LENGTH_LONG).show();
            activity.showToast(R.string.s0051,true);
        } catch (IOException e) {
            // An IOException from creating or writing the file ends in the failure toast.
            activity.showToast(R.string.s0050,true);
        }
    }
}
