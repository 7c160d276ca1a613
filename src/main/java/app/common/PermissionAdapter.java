/*
 * Backs a list of permission rows, each with an icon, title, reason and checkbox, for the
 * permission names passed in. The constructor turns each name into an AppItem marked selected when
 * that permission was already granted at build time. getView binds a row and locks the checkbox of
 * granted items. Clicking an unchecked box requests that one permission through PermissionDialogs.
 * A grant callback dismisses the shared dialog field once both the adapter's own permissions and
 * the PermissionChecker report everything granted, and a denial unchecks the box again.
 */
package app.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import ted.permission.ui.PermissionListener;
import ted.permission.ui.PermissionDialogs;

import app.model.AppItem;

import java.util.ArrayList;

import kr.co.ralnerio.atxpertbus.R;

public class PermissionAdapter extends BaseAdapter {

    /**
     * Holds AppItem objects in the order of the permissions array; getView casts each entry back
     * to AppItem.
     */
    public ArrayList items = new ArrayList();
    /**
     * Dismissed from the grant callback, so it must hold the dialog showing this list before any
     * permission is granted through a row.
     */
    public AlertDialog dialog;
    public String[] permissions;
    /**
     * Consulted together with this adapter's own array; the dialog closes only when both report
     * every permission granted.
     */
    public PermissionChecker checker;

    public PermissionAdapter(Context ctx, String[] permissions, final PermissionListener listener, PermissionChecker checker) {
        this.permissions = permissions;
        this.checker = checker;

        // permission 체크해서 체크 표시처리하기 위한 변수
        int camPermission = ContextCompat.checkSelfPermission(ctx.getApplicationContext(), Manifest.permission.CAMERA);
        int loPermission = ContextCompat.checkSelfPermission(ctx.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        int storPermission = ContextCompat.checkSelfPermission(ctx.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A denied result counts as not granted. The flags are read once here, so a later grant
        // shows up only in a newly built adapter.
        boolean camGranted = (camPermission != PackageManager.PERMISSION_DENIED);
        boolean loGranted = (loPermission != PackageManager.PERMISSION_DENIED);
        boolean storGranted = (storPermission != PackageManager.PERMISSION_DENIED);

        for (String permission : permissions) {
            AppItem item = new AppItem();

            // Names other than the four below keep -1 and match no case in the next switch, so
            // their item is added with its fields left at their defaults.
            int permissionKind = -1;
            switch (permission) {
                case Manifest.permission.CAMERA:
                    permissionKind = 3;
                    break;
                case Manifest.permission.ACCESS_FINE_LOCATION:
                    permissionKind = 2;
                    break;
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    permissionKind = 1;
                    break;
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                    permissionKind = 0;
                    break;
            }

            switch (permissionKind) {
                case 3: {
                    item.icon = ctx.getResources().getDrawable(R.drawable.ic_photo_camera_black_24dp);
                    item.title = "카메라";
                    item.reason = "민원등록 시 사진첨부를 위해 해당 권한이 필요합니다.";
                    item.selected = camGranted;
                    break;
                }
                case 2: {
                    item.icon = ctx.getResources().getDrawable(R.drawable.ic_my_location_black_24dp);
                    item.title = "위치";
                    item.reason = "위치정보 서비스를 위해 해당 권한이 필요합니다.";
                    item.selected = loGranted;
                    break;
                }
                case 1: {
                    item.icon = ctx.getResources().getDrawable(R.drawable.ic_storage_black_24dp);
                    item.title = "저장소";
                    item.reason = "외장  저장소 사용을 위해 해당 권한이 필요합니다.";
                    item.selected = storGranted;
                    break;
                }
                // Coarse location always starts unchecked and enabled, since no grant flag is read
                // for it above.
                case 0: {
                    item.icon = ctx.getResources().getDrawable(R.drawable.ic_wifi_black_24dp);
                    item.title = "로케이션";
                    item.reason = "로케이션 Cell/Wifi 확인을 위해 해당 권한이 필요합니다.";
                    item.selected = false;
                    break;
                }
            }

            items.add(item);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int i, View view, final ViewGroup parent) {

        final Context context = parent.getContext();

        // A recycled row view is reused, so every view property set below must be set on both
        // branches, as the enabled state is.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_view_permission, parent, false);
        }

        ImageView ivPermission = (ImageView) view.findViewById(R.id.iv_permission);
        TextView tvPermissionName = (TextView) view.findViewById(R.id.tv_permission_name);
        TextView tvPermissionContent = (TextView) view.findViewById(R.id.tv_permission_content);
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_permission_check);

        // Built anew for each bind and captures this row's checkbox, so the result of a request
        // lands on the row that started it.
        final PermissionListener listener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                checkBox.setClickable(false);

                boolean allGranted = true;
                // Only an explicit denied result counts as missing here, matching how the
                // constructor read its flags.
                for (String permission : permissions) {
                    int permissionCheck = ContextCompat.checkSelfPermission(context, permission);
                    if (permissionCheck == PackageManager.PERMISSION_DENIED) {
                        allGranted = false;
                        break;
                    }
                }

                if (allGranted && checker.allGranted()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                checkBox.setChecked(false);
            }
        };

        AppItem permissionItem = (AppItem) items.get(i);
        Glide.with(context)
                .load(permissionItem.icon)
                .into(ivPermission);

        tvPermissionName.setText(permissionItem.title);
        tvPermissionContent.setText(permissionItem.reason);
        // Granted rows are shown checked and disabled, so they cannot be unchecked or requested
        // again.
        checkBox.setChecked(permissionItem.selected);
        if(permissionItem.selected){
            checkBox.setEnabled(false);
        }else{
            checkBox.setEnabled(true);
        }

        // The bound item travels on the tag, so the click handler reads the item of the current
        // bind and not one from an earlier use of a recycled view.
        checkBox.setTag(permissionItem);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @SuppressLint("WrongConstant")
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            }
        });

        checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The click has already toggled the box, so checked here means the user just
                // ticked an unchecked, enabled row.
                if (checkBox.isChecked()) {
                    // 항목 제목으로 요청할 권한을 정한다
                    String code = "";
                    // The permission is picked by matching the title text, so these strings must
                    // stay identical to the titles set in the constructor; an unmatched title
                    // leaves code empty.
                    AppItem permissionItem = (AppItem) checkBox.getTag();
                    if ("카메라".equals(permissionItem.title.toString())) {
                        code = Manifest.permission.CAMERA;
                    } else if ("위치".equals(permissionItem.title.toString())) {
                        code = Manifest.permission.ACCESS_FINE_LOCATION;
                    } else if ("저장소".equals(permissionItem.title.toString())) {
                        code = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    } else if ("로케이션".equals(permissionItem.title.toString())) {
                        code = Manifest.permission.ACCESS_COARSE_LOCATION;
                    }

                    PermissionDialogs.Builder builder = PermissionDialogs.create(context);
                    builder.setPermissionListener(listener);
                    builder.setRationaleMessage(null);
                    builder.setDeniedMessage("왜 거부하셨어요...\n하지만 [설정] > [권한] 에서 권한을 허용할 수 있어요.");
                    // Only this row's single permission is requested; the listener above receives
                    // the grant or denial.
                    builder.setPermissions(code);
                    builder.check();
                } else {
                    // Unticking leads here and only shows a toast with the box state; no
                    // permission is revoked.
                    Toast.makeText(context, " else getChecked : " + Boolean.toString(checkBox.isChecked()), Toast.LENGTH_SHORT).show();
                }

            }


        });

        return view;

    }


}
