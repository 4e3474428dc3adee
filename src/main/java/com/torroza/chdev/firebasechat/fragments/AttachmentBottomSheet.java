/*
 * Shows a bottom sheet grid of eight attachment kinds and turns a tap into a picker, camera,
 * contact or place request started with startActivityForResult. Each kind has its own request
 * code, and results come back to onActivityResult. That method dismisses the sheet and passes
 * successful results on to the target fragment with result code 201. photoUri is the one piece of
 * state shared between launching the camera and reading its result. The opener must set a target
 * fragment, because getTargetFragment() is used without a null check.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.torroza.chdev.ks.firebasechat.R;
import com.torroza.chdev.ks.firebasechat.chat.adapter.BottomSheetGridAdapter;
import com.torroza.chdev.ks.firebasechat.model.DrawableItem;
import com.torroza.chdev.ks.firebasechat.utils.StorageConstants;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.ui.PlacePicker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AttachmentBottomSheet extends BottomSheetDialogFragment {

  GridView gridView;

  BottomSheetGridAdapter adapter;
  List<DrawableItem> attachments;

  /**
   * File URI of the camera output. It is set just before request 108 starts and read back in
   * onActivityResult to fill the forwarded Intent.
   */
  Uri photoUri;

  /**
   * These labels are both the grid captions and the switch keys in launchAttachment, so a
   * DrawableItem label must match one exactly. They are final and initialised with literals, which
   * makes them constants that Java accepts as case labels.
   */
  final String imageType = "Image";
  final String videoType = "Video";
  final String cameraType = "Camera";
  final String musicType = "Music";
  final String recordAudioType = "Record Audio";
  final String documentType = "Document";
  final String contactType = "Contact";
  final String locationType = "Location";

  PlacePicker.IntentBuilder placePickerBuilder;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_bottom_sheet, container, false);
    setupViews(rootView);
    return rootView;
  }

  /**
   * attachments must be filled before the adapter is built. The click handler indexes that same
   * list, so grid position i is attachments.get(i).
   */
  private void setupViews(View rootView) {
    gridView = (GridView) rootView.findViewById(R.id.gridView);
    attachments = new ArrayList<>();
    loadAttachmentItems();
    adapter = new BottomSheetGridAdapter(getActivity(), attachments);

    placePickerBuilder = new PlacePicker.IntentBuilder();

    gridView.setAdapter(adapter);
    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        launchAttachment(attachments.get(i));
      }
    });
  }

  /**
   * Maps a label to an Intent and request code: image 101, video 102, music 103, document 104 and
   * contact 105 break out to the shared startActivityForResult at the end. Camera (108), location
   * (106) and record audio (107) return early, and an unknown label returns with nothing launched.
   */
  void launchAttachment(DrawableItem item) {
    Intent i = new Intent();
    Intent j;
    int code;
    switch (item.getLabel()) {
      case videoType:
        // Below KitKat the generic GET_CONTENT picker is used, and from KitKat on the document
        // picker. EXTRA_LOCAL_ONLY limits results to content already on the device.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
          i.setAction(Intent.ACTION_GET_CONTENT);
        } else {
          i.setAction(Intent.ACTION_OPEN_DOCUMENT);
        }
        i.setType("video/*");
        i.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        j = Intent.createChooser(i, "Select Video");
        code = 102;
        break;
      case imageType:
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
          i.setAction(Intent.ACTION_GET_CONTENT);
        } else {
          i.setAction(Intent.ACTION_OPEN_DOCUMENT);
        }
        i.setType("image/*");
        i.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        j = Intent.createChooser(i, "Select Picture");
        code = 101;
        break;
      case musicType:
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
          i.setAction(Intent.ACTION_GET_CONTENT);
        } else {
          i.setAction(Intent.ACTION_OPEN_DOCUMENT);
        }
        i.setType("audio/*");
        i.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        j = Intent.createChooser(i, "Select Music");
        code = 103;
        break;
      case cameraType:
        //Invoke Camera
        try {
          // The name comes from the current time in milliseconds, for example img-12345.jpg. The
          // parent folders and an empty file are created so the camera has a target. On an
          // IOException the error is only logged and no camera starts.
          String imageName = "img-"+System.currentTimeMillis()+".jpg";
          File file = new File(StorageConstants.IMAGE_DIRECTORY+imageName);
          if (!file.exists()) {
            file.getParentFile().mkdirs();
            file.createNewFile();
          }

          photoUri = Uri.fromFile(file);
          i.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
          i.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
          // Started here rather than at the end of the switch, because request 108 gets its own
          // handling in onActivityResult.
          startActivityForResult(i, 108);
          return;
        } catch (IOException e) {
          e.printStackTrace();
          return;
        }
      case locationType:
        try {
          // build throws when Play Services is missing or needs repair. Both cases are only
          // logged, and no picker opens.
          startActivityForResult(placePickerBuilder.build(getActivity()), 106);
          return;
        } catch (GooglePlayServicesRepairableException e) {
          e.printStackTrace();
          return;
        } catch (GooglePlayServicesNotAvailableException e) {
          e.printStackTrace();
          return;
        }

      case recordAudioType:
            // No activity is started. onActivityResult is called directly with RESULT_OK and an
            // empty Intent, so the sheet closes and the target fragment receives request code 107.
            onActivityResult(107, Activity.RESULT_OK, new Intent());
            return;
      case contactType:
        // Picks a contact phone number, and is not wrapped in a chooser.
        j = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);

        code = 105;
        break;
      case documentType: {
        String[] mimeTypes =
                {"application/msword",
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.document", // .doc & .docx
                        "application/vnd.ms-powerpoint",
                        "application/vnd.openxmlformats-officedocument.presentationml.presentation", // .ppt & .pptx
                        "application/vnd.ms-excel",
                        "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", // .xls & .xlsx
                        "text/plain",
                        "application/pdf"};
        // From KitKat on, the wildcard type plus EXTRA_MIME_TYPES narrows the choice. Older
        // versions get a single type string joined by bars: {"a","b"} builds "a|b|", and the
        // substring drops the final bar to give "a|b".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
          i.setAction(Intent.ACTION_OPEN_DOCUMENT);
          i.setType("*/*");
          i.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        } else {
          i.setAction(Intent.ACTION_GET_CONTENT);
          String s = "";
          for (String mimeType : mimeTypes) {
            s += mimeType + "|";
          }
          s = s.substring(0, s.length() - 1);
          i.setType(s);
        }
        i.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        j = Intent.createChooser(i, "select Document");
        code = 104;
        break;

      }
      default:
        return;
    }
    startActivityForResult(j, code);
  }

  /**
   * The order of the adds is the order of the grid cells, and each label matches one case in
   * launchAttachment.
   */
  private void loadAttachmentItems() {
    attachments.add(new DrawableItem(android.support.v4.content.ContextCompat.getDrawable(getActivity(), R.drawable.picture), imageType));
    attachments.add(new DrawableItem(android.support.v4.content.ContextCompat.getDrawable(getActivity(),R.drawable.video), videoType));
    attachments.add(new DrawableItem(android.support.v4.content.ContextCompat.getDrawable(getActivity(),R.drawable.camera), cameraType));
    attachments.add(new DrawableItem(android.support.v4.content.ContextCompat.getDrawable(getActivity(),R.drawable.music), musicType));
    attachments.add(new DrawableItem(android.support.v4.content.ContextCompat.getDrawable(getActivity(),R.drawable.record), recordAudioType));
    attachments.add(new DrawableItem(android.support.v4.content.ContextCompat.getDrawable(getActivity(),R.drawable.document), documentType));
    attachments.add(new DrawableItem(android.support.v4.content.ContextCompat.getDrawable(getActivity(),R.drawable.contact), contactType));
    attachments.add(new DrawableItem(android.support.v4.content.ContextCompat.getDrawable(getActivity(),R.drawable.location), locationType));
  }

  /**
   * The sheet is dismissed for every result, OK or not. Only RESULT_OK is forwarded, and anything
   * else just shows a toast.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    dismiss();
    if(resultCode == Activity.RESULT_OK) {
      // For the camera, data may arrive null, so a new Intent is made to carry photoUri. The
      // media-scan broadcast makes the new file known to the media store.
      if(requestCode==108) {
        if(data==null)
          data = new Intent();
        data.setData(photoUri);
        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,photoUri));
      }
      // forward the picked attachment to the fragment that opened this sheet
      getTargetFragment().onActivityResult(requestCode, 201, data);
    }
    else
    {
      Toast.makeText(getActivity(),"nothing Selected",Toast.LENGTH_SHORT).show();
    }
  }
}
