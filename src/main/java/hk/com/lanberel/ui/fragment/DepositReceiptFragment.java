/*
 * Lets a user attach up to two receipt photos to a fund deposit, then submits the deposit with or
 * without them. Tapping a slot's button, or its image in tap mode, sets
 * pendingReceiptDepositNumber and opens a camera-or-album dialog. onActivityResult then passes a
 * file path to loadImage, which downscales and rotates the bitmap, shows it and sets that slot's
 * hasImage flag. sendDeposit reads those flags. For one package it first requests upload info, and
 * onResponse2 uploads the image over HTTP and ends in submitWithReceipt; other packages hex-encode
 * the images into a single cash-in request.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.api.XmlRequestPacket;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.util.HttpClient2;
import hk.com.lanberel.util.UiHelper;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.upload_info_enq_response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

/**
 * Adds two receipt image slots to the fund deposit form: slot 1 uses ivImage, btnSelectPhoto and
 * btnDelete, and slot 2 uses the same names ending in 2.
 */
public class DepositReceiptFragment extends FundDepositFragment {

    /**
     * Container of slot 2, made visible or gone at start according to
     * ExtendedApplication.showSecondReceiptImage.
     */
    private LinearLayout ivImage2Layout;
    /**
     * Slot, 1 or 2, that the next captured or picked image goes to. It stays 0 until a slot is
     * tapped, and loadImage and the camera branch of onActivityResult fill nothing for any other
     * value.
     */
    private int pendingReceiptDepositNumber = 0;

    /**
     * Both photo dialogs pass these same two request codes, so onActivityResult can tell the slots
     * apart only through pendingReceiptDepositNumber.
     */
    int cameraRequestCode = 0;
    int pickRequestCode = 1;

    /**
     * Last step of the two-stage upload, called from onResponse2 once the HTTP upload returns a
     * file id and reference. It rebuilds the same comment text and bank info as sendDeposit and
     * sends them along with generate_seq, file_id and ref_no. Any throwable closes the progress
     * dialog and is otherwise dropped.
     */
    public void submitWithReceipt(String generate_seq, String file_id, String ref_no) {
        try {
            // The selected bank's index is stored as the button's tag, and it indexes the session
            // bank master list for the account, currency and code.
            Integer selectedIdx = (Integer) this.getBankaccSelectButton().getTag();
            String bankAcc = SessionManager.getInstance().getBankMaster().bank.get(selectedIdx).bank_acc;
            String ccy = SessionManager.getInstance().getBankMaster().bank.get(selectedIdx).ccy;
            String amount = getAmountEditText().getText().toString();

            StringBuffer comments = new StringBuffer("");
            String bankCode = SessionManager.getInstance().getBankMaster().bank.get(selectedIdx).bank_code;
            // Bank info has the form code:currency:account, so code B1, HKD and account 123 give
            // "B1:HKD:123". Locale.ENGLISH keeps the formatting independent of the device locale.
            String bankInfo = String.format(Locale.ENGLISH, "%s:%s:%s", bankCode, ccy, bankAcc);
            comments.append(String.format("bankAcc        : %s \r\n", bankAcc));
            comments.append(String.format("depositMethod        : %s \r\n", this.getDepositMethodButton().getText()));
            comments.append(String.format("depositTime        : %s \r\n", this.getDepositTimeButton().getText()));
            comments.append(String.format("chequeNo        : %s \r\n", this.getChequeNoEditText().getText()));
            // ASCII colons in the free-text remark become full-width colons, so each comment line
            // keeps only one ASCII colon, the one after its label.
            comments.append(String.format("remark        : %s \r\n", this.getRemarkEditText().getText().toString().replace(":", "：")));

            // The deposit method is matched by its displayed text against string resources:
            // transfer is 1, cheque 2 and other 3. Any other text stays 0 in this method, because
            // no FPS branch exists here.
            int tacc_deposit_type = 0;

            if (this.getDepositMethodButton() != null && this.getDepositMethodButton().getText().equals(getString(R.string.funddeposit_in_tr_text))) {
                tacc_deposit_type = 1;
            } else if (this.getDepositMethodButton() != null && this.getDepositMethodButton().getText().equals(getString(R.string.funddeposit_in_chq_text))) {
                tacc_deposit_type = 2;
            } else if (this.getDepositMethodButton() != null && this.getDepositMethodButton().getText().equals(getString(R.string.funddeposit_in_other_text))) {
                tacc_deposit_type = 3;
            }

            // The returned message number goes into the inherited pendingMsgNum. The progress
            // dialog opens only after the send call has returned.
            this.pendingMsgNum = hk.com.lanberel.api.TradeRequestSender.getInstance().placeCashInWithFile(ccy, amount, comments.toString(), bankInfo, "AA", "", "", "", tacc_deposit_type, generate_seq, file_id, ref_no);

            ((ExtendedActivity) getActivity()).showProgressDialog();

        } catch (Throwable t) {
            ((ExtendedActivity) getActivity()).dismissProgressDialog();
        }

    }

    /**
     * Returns JPEG bytes at quality 85 for slot 1 if it is filled, otherwise for slot 2, so when
     * both are filled only the first is returned. Returns null when neither slot is filled, or
     * when anything throws, for example a drawable that is not a BitmapDrawable.
     */
    public byte[] getImageByteArray() {
        try {
            ByteArrayOutputStream outputStream;
            if (hasImage1) {
                Bitmap bitmap = ((BitmapDrawable) ivImage.getDrawable()).getBitmap();
                outputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, outputStream);
                byte[] byteArray = outputStream.toByteArray();

                outputStream.close();
                return byteArray;
            } else if (hasImage2) {
                Bitmap bitmap = ((BitmapDrawable) ivImage2.getDrawable()).getBitmap();
                outputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, outputStream);
                byte[] byteArray = outputStream.toByteArray();

                outputStream.close();
                return byteArray;
            }
        } catch (Throwable t) {

        }

        return null;
    }

    /**
     * Clears both slots along with the inherited form fields. In tap mode it also restores the
     * add-image placeholder and hides both delete buttons, which is the state before any image was
     * loaded.
     */
    @Override
    protected void resetFormDefaults() {
        super.resetFormDefaults();
        this.ivImage.setImageBitmap(null);
        this.ivImage2.setImageBitmap(null);
        hasImage1 = false;
        hasImage2 = false;
        if (ExtendedApplication.depositImageTapMode) {
            this.ivImage.setBackground(getResources().getDrawable(R.drawable.deposit_add_image));
            this.ivImage2.setBackground(getResources().getDrawable(R.drawable.deposit_add_image));
            this.btnDelete.setVisibility(View.GONE);
            this.btnDelete2.setVisibility(View.GONE);
        }


    }


    /**
     * Checks the deposit time, then sends one of several cash-in requests, chosen by whether a
     * receipt image exists and by the app's package name.
     */
    @Override
    protected void sendDeposit() throws Exception {
        Integer selectedIdx = (Integer) this.getBankaccSelectButton().getTag();
        String bankAcc = SessionManager.getInstance().getBankMaster().bank.get(selectedIdx).bank_acc;
        String ccy = SessionManager.getInstance().getBankMaster().bank.get(selectedIdx).ccy;
        String amount = getAmountEditText().getText().toString();

        StringBuffer comments = new StringBuffer("");
        String bankCode = SessionManager.getInstance().getBankMaster().bank.get(selectedIdx).bank_code;
        String bankInfo = String.format(Locale.ENGLISH, "%s:%s:%s", bankCode, ccy, bankAcc);

        // An empty deposit time closes the progress dialog and shows an alert without sending
        // anything.
        if (this.getDepositTimeButton().getText().toString().isEmpty()) {
            ((ExtendedActivity) getActivity()).dismissProgressDialog();
            UiHelper.getInstance().showMessageRes(getActivity(), R.string.alertinvalidDepositDateTime);

        } else {
            comments.append(String.format("bankAcc        : %s \r\n", bankAcc));
            comments.append(String.format("depositMethod        : %s \r\n", this.getDepositMethodButton().getText()));
            comments.append(String.format("depositTime        : %s \r\n", this.getDepositTimeButton().getText()));
            comments.append(String.format("chequeNo        : %s \r\n", this.getChequeNoEditText().getText()));
            comments.append(String.format("remark        : %s \r\n", this.getRemarkEditText().getText().toString().replace(":", "：")));
            // With at least one image, one package sends only an upload-info request here and the
            // image goes out later in onResponse2. Every other package puts the images into the
            // request itself.
            if (hasImage1 || hasImage2) {

                if (this.getActivity().getPackageName().toString().equals("hk.com.lanberel.posang.trade")) {
                    // the upload continues in onResponse2 once the upload info response arrives
                    hk.com.lanberel.api.TradeRequestSender.getInstance().requestUploadInfo();
                } else {
                    // Each filled slot is compressed to JPEG at quality 85 and then hex-encoded,
                    // so every image byte becomes two characters in the request. An empty slot is
                    // sent as null.
                    ByteArrayOutputStream outputStream = null;
                    byte[] imageBytes = null;
                    byte[] imageBytes2 = null;

                    if (hasImage1) {
                        Bitmap bitmap = ((BitmapDrawable) ivImage.getDrawable()).getBitmap();
                        outputStream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, outputStream);
                        imageBytes = outputStream.toByteArray();
                    }

                    if (hasImage2) {
                        Bitmap bitmap = ((BitmapDrawable) ivImage2.getDrawable()).getBitmap();
                        ByteArrayOutputStream outputStream2 = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, outputStream2);
                        imageBytes2 = outputStream2.toByteArray();
                    }

                    // Same text-to-code mapping as submitWithReceipt, with FPS added as 4.
                    int tacc_deposit_type = 0;


                    if (this.getDepositMethodButton() != null && this.getDepositMethodButton().getText().equals(getString(R.string.funddeposit_in_tr_text))) {
                        tacc_deposit_type = 1;
                    } else if (this.getDepositMethodButton() != null && this.getDepositMethodButton().getText().equals(getString(R.string.funddeposit_in_chq_text))) {
                        tacc_deposit_type = 2;
                    } else if (this.getDepositMethodButton() != null && this.getDepositMethodButton().getText().equals(getString(R.string.funddeposit_in_other_text))) {
                        tacc_deposit_type = 3;
                    } else if (this.getDepositMethodButton() != null && this.getDepositMethodButton().getText().equals(getString(R.string.funddeposit_in_fps_text))) {
                        tacc_deposit_type = 4;
                    }

                    String imgStr = null;
                    String imgStr2 = null;

                    if (imageBytes != null) {
                        imgStr = bytesToHex(imageBytes);
                    }

                    if (imageBytes2 != null) {
                        imgStr2 = bytesToHex(imageBytes2);
                    }


                    this.pendingMsgNum = hk.com.lanberel.api.TradeRequestSender.getInstance().placeCashInWithReceipt(ccy, amount, comments.toString(), bankInfo, imgStr, imgStr2, "", "", "", tacc_deposit_type);

                    if (outputStream != null) {
                        outputStream.close();
                    }
                }
            } else {
                // Without an image, one package sends a plain cash-in with a fixed tag and the
                // inherited depositType in place of the method code.
                if (this.getActivity().getPackageName().toString().equals("hk.com.lanberel.kimeng.trade")) {
                    this.pendingMsgNum = hk.com.lanberel.api.TradeRequestSender.getInstance().placeCashIn(ccy, amount, comments.toString(), bankInfo, "kimeng", this.depositType);
                } else {
                    // In tap mode an image is required, so the deposit is abandoned: the progress
                    // dialog closes and an alert is shown.
                    if (ExtendedApplication.depositImageTapMode) {
                        ((ExtendedActivity) getActivity()).dismissProgressDialog();
                        UiHelper.getInstance().showMessageRes(getActivity(), R.string.cssf_deposit_no_image);
                    } else {
                        int tacc_deposit_type = 0;

                        if (this.getDepositMethodButton() != null && this.getDepositMethodButton().getText().equals(getString(R.string.funddeposit_in_tr_text))) {
                            tacc_deposit_type = 1;
                        } else if (this.getDepositMethodButton() != null && this.getDepositMethodButton().getText().equals(getString(R.string.funddeposit_in_chq_text))) {
                            tacc_deposit_type = 2;
                        } else if (this.getDepositMethodButton() != null && this.getDepositMethodButton().getText().equals(getString(R.string.funddeposit_in_other_text))) {
                            tacc_deposit_type = 3;
                        }

                        // Otherwise a plain cash-in is sent with the method code: 1 to 3, or 0 for
                        // any other method text.
                        this.pendingMsgNum = hk.com.lanberel.api.TradeRequestSender.getInstance().placeCashIn(ccy, amount, comments.toString(), bankInfo, "", tacc_deposit_type);
                    }
                }
            }
        }
    }

    /**
     * Shows the camera, album and cancel chooser for slot 1. Both callers set
     * pendingReceiptDepositNumber to 1 first, because onActivityResult needs it to know where the
     * result belongs.
     */
    public void getDepositMethodOptions() {
        final CharSequence[] items = {getString(R.string.Take_photo), getString(R.string.Import_from_Album), getString(R.string.Upload_Receipt_Cancel)};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // 設置Dialog的內容
        SpannableString msg = new SpannableString(getString(R.string.Choose_method));
        // The colour span covers the full title text.
        msg.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme1_dialog_title_text_colour)), 0, getString(R.string.Choose_method).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setTitle(msg);
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {

                // item 是選到的選項index

                if (items[item].equals(getString(R.string.Take_photo))) {

                    // Items are told apart by comparing their text with the same string resources
                    // used to build the list. Slot 1 captures go to the fixed file
                    // receipt_photo.jpg, which onActivityResult reads back by the same name, so
                    // each capture overwrites the previous one.
                    Uri imageUri = Uri.fromFile(new File(UiHelper.getFileDirPathName(), "receipt_photo.jpg"));

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    if (Build.VERSION.SDK_INT >= 24) {
                        File file2 = new File(imageUri.getPath());
                        imageUri = FileProvider.getUriForFile(getActivity().getApplicationContext(), getActivity().getApplicationContext().getPackageName() + ".provider", file2);
                    }
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The camera starts only if some activity can handle the capture intent;
                    // otherwise choosing this item does nothing.
                    if (intent.resolveActivity(getActivity().getApplicationContext().getPackageManager()) != null) {
                        startActivityForResult(intent, cameraRequestCode);
                    }

                } else if (items[item].equals(getString(R.string.Import_from_Album))) {
                    // The picker returns a content URI, which onActivityResult turns into a file
                    // path.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");

                    startActivityForResult(Intent.createChooser(intent, "Select File"),
                            pickRequestCode);
                } else if (items[item].equals(getString(R.string.Upload_Receipt_Cancel))) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();

    }

    /**
     * Binds the slot views, marks both slots empty and wires the click listeners. In tap mode the
     * select and delete buttons are hidden, which leaves the image views themselves as the tap
     * targets.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        View view = this.getView();
        if (view != null) {
            ivImage2Layout = (LinearLayout) view.findViewById(R.id.ivImage2Layout);

        }

        btnSelectPhoto = (Button) view.findViewById(R.id.btnSelectPhoto);
        btnSelectPhoto2 = (Button) view.findViewById(R.id.btnSelectPhoto2);
        btnDelete = (Button) view.findViewById(R.id.btnDelete);
        btnDelete2 = (Button) view.findViewById(R.id.btnDelete2);
        ivImage = (ImageView) view.findViewById(R.id.ivImage);
        ivImage2 = (ImageView) view.findViewById(R.id.ivImage2);
        hasImage1 = false;
        hasImage2 = false;

        if (ivImage2Layout != null) {
            if (ExtendedApplication.showSecondReceiptImage) {
                ivImage2Layout.setVisibility(View.VISIBLE);
            } else {
                ivImage2Layout.setVisibility(View.GONE);
            }
        }

        if (btnSelectPhoto != null) {
            btnSelectPhoto.setOnClickListener(this);
        }

        if (btnSelectPhoto2 != null) {
            btnSelectPhoto2.setOnClickListener(this);
        }
        if (btnDelete != null) {
            btnDelete.setOnClickListener(this);
        }
        if (btnDelete2 != null) {
            btnDelete2.setOnClickListener(this);
        }
        if (ivImage != null) {
            ivImage.setOnClickListener(this);
        }
        if (ivImage2 != null) {
            ivImage2.setOnClickListener(this);
        }
        // For one package, the photo button switches to a pressed background on touch down and
        // back on touch up. Returning false leaves the event unconsumed, so the click still
        // reaches onClick.
        if (getActivity().getPackageName().toString().equals("hk.com.lanberel.run.trade")) {
            btnSelectPhoto.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == event.ACTION_DOWN) {
                        btnSelectPhoto.setBackground(getResources().getDrawable(R.drawable.sec_login_btn_pressed));
                    } else if (event.getAction() == event.ACTION_UP) {
                        btnSelectPhoto.setBackground(getResources().getDrawable(R.drawable.sec_login_btn));
                    }


                    return false;
                }
            });
        }

        if (ExtendedApplication.depositImageTapMode) {
            btnSelectPhoto.setVisibility(View.GONE);
            btnDelete.setVisibility(View.GONE);

            btnSelectPhoto2.setVisibility(View.GONE);
            btnDelete2.setVisibility(View.GONE);
        }


        // The superclass runs only after every view and flag here has been set.
        super.onActivityCreated(savedInstanceState);


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so cancelling the camera or the picker leaves both slots as
        // they were.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == this.pickRequestCode) {
                // The picked URI is queried for the MediaStore DATA column to get a file path,
                // because loadImage decodes the bitmap and reads EXIF from a path. Only the first
                // row is used.
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                String picturePath = cursor.getString(columnIndex);
                loadImage(picturePath);
            } else if (requestCode == this.cameraRequestCode) {
                // The camera wrote to the file that the dialog for the pending slot chose, so the
                // slot number decides which file to load.
                if (pendingReceiptDepositNumber == 1) {
                    File imgFile = new File(UiHelper.getFileDirPathName(), "receipt_photo.jpg");
                    String picturePath = imgFile.getPath();
                    loadImage(picturePath);
                } else if (pendingReceiptDepositNumber == 2) {
                    File imgFile = new File(UiHelper.getFileDirPathName(), "receipt_photo_2.jpg");
                    String picturePath = imgFile.getPath();
                    loadImage(picturePath);
                }
            }
        }
    }

    /**
     * Runs the superclass handler first, then maps the tapped view to a slot. A select button sets
     * the slot number and opens a dialog; a delete button clears that slot's image and flag.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == btnSelectPhoto) {
            this.pendingReceiptDepositNumber = 1;
            this.getDepositMethodOptions();
        } else if (v == btnDelete) {
            ivImage.setImageBitmap(null);
            hasImage1 = false;
            if (ExtendedApplication.depositImageTapMode) {
                this.ivImage.setBackground(getResources().getDrawable(R.drawable.deposit_add_image));
                this.btnDelete.setVisibility(View.GONE);
            }
        } else if (v == btnSelectPhoto2) {
            this.pendingReceiptDepositNumber = 2;
            // Slot 2 uses the second dialog, whose camera output file is receipt_photo_2.jpg.
            this.getWithdrawalMethodOptions();
        } else if (v == btnDelete2) {
            ivImage2.setImageBitmap(null);
            hasImage2 = false;
            if (ExtendedApplication.depositImageTapMode) {
                this.ivImage2.setBackground(getResources().getDrawable(R.drawable.deposit_add_image));
                this.btnDelete2.setVisibility(View.GONE);
            }
        }

        // In tap mode, tapping an image view opens the dialog for that view's slot, just as its
        // hidden select button would.
        if (ExtendedApplication.depositImageTapMode) {
            if (v == ivImage) {
                this.pendingReceiptDepositNumber = 1;
                this.getDepositMethodOptions();
            } else if (v == ivImage2) {
                this.pendingReceiptDepositNumber = 2;
                this.getWithdrawalMethodOptions();
            }
        }

    }

    /**
     * The chosen layout supplies the view ids that onActivityCreated looks up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflate the layout for this fragment
        if (ExtendedApplication.useCnLayout) {
            return inflater.inflate(R.layout.view_cn_fund_deposit1, container, false);
        } else {
            return inflater.inflate(R.layout.view_fund_deposit1, container, false);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        getArguments();
    }

    private ImageView ivImage;
    private ImageView ivImage2;
    private Button btnDelete;
    private Button btnDelete2;
    private Button btnSelectPhoto;
    private Button btnSelectPhoto2;

    /**
     * Set only by loadImage after a successful load, and cleared by delete and by
     * resetFormDefaults. sendDeposit and getImageByteArray read these flags rather than the views.
     */
    private boolean hasImage1;
    private boolean hasImage2;

    /**
     * Slot 2 version of getDepositMethodOptions; it differs only in saving a camera capture to
     * receipt_photo_2.jpg.
     */
    public void getWithdrawalMethodOptions() {
        final CharSequence[] items = {getString(R.string.Take_photo), getString(R.string.Import_from_Album), getString(R.string.Upload_Receipt_Cancel)};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // 設置Dialog的內容
        SpannableString msg = new SpannableString(getString(R.string.Choose_method));
        msg.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme1_dialog_title_text_colour)), 0, getString(R.string.Choose_method).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setTitle(msg);
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {

                // item 是選到的選項index

                if (items[item].equals(getString(R.string.Take_photo))) {

                    Uri imageUri = Uri.fromFile(new File(UiHelper.getFileDirPathName(), "receipt_photo_2.jpg"));

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    if (Build.VERSION.SDK_INT >= 24) {
                        File file2 = new File(imageUri.getPath());
                        imageUri = FileProvider.getUriForFile(getActivity().getApplicationContext(), getActivity().getApplicationContext().getPackageName() + ".provider", file2);
                    }
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    if (intent.resolveActivity(getActivity().getApplicationContext().getPackageManager()) != null) {
                        startActivityForResult(intent, cameraRequestCode);
                    }

                } else if (items[item].equals(getString(R.string.Import_from_Album))) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");

                    startActivityForResult(Intent.createChooser(intent, "Select File"),
                            pickRequestCode);
                } else if (items[item].equals(getString(R.string.Upload_Receipt_Cancel))) {
                    dialog.dismiss();
                }
            }
        });

        builder.show();
    }

    /**
     * Loads a picture into the pending slot with two decodes. The first reads only the bounds; the
     * second decodes at a power-of-two sample size, and the result is then rotated to match EXIF.
     * An IOException or NullPointerException is printed and leaves the slot unchanged.
     */
    private void loadImage(String picturePath) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds, decoding fills outWidth and outHeight without allocating pixels
        // and returns null.
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;

        Bitmap bitmap = BitmapFactory.decodeFile(picturePath, options);

        int scale = 1;
        // Doubles the scale until both sides divided by it are below 800. For example, 3000x2000
        // gives 1500x1000 at scale 2, then 750x500 at scale 4, so scale ends at 4. An unreadable
        // file leaves both sizes at -1, and scale stays 1.
        while (options.outWidth / scale >= 800 || options.outHeight / scale >= 800) {
            scale *= 2;
        }

        BitmapFactory.Options options2 = new BitmapFactory.Options();
        // inSampleSize makes the decoder keep about one pixel in scale along each side, so scale 4
        // turns 3000x2000 into about 750x500.
        options2.inSampleSize = scale;
        options2.inJustDecodeBounds = false;

        try {
            Bitmap bitmapRotate;
            ExifInterface exif = new ExifInterface(picturePath);
            // Only the three rotation orientations set an angle. Normal, missing and flipped
            // orientations leave rotate at 0, which gives an identity matrix.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int rotate = 0;

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }

            Matrix matrix = new Matrix();
            if (orientation != 0) {
                matrix.preRotate(rotate);
            }

            // If this decode returns null, getWidth on the next line throws a
            // NullPointerException, which the catch below handles.
            bitmap = BitmapFactory.decodeFile(picturePath, options2);
            // The rotation happens while copying; at 90 or 270 degrees the width and height swap.
            bitmapRotate = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);

            // The pending slot receives the bitmap, drops its placeholder background, is marked
            // filled and shows its delete button.
            if (this.pendingReceiptDepositNumber == 1) {
                ivImage.setImageBitmap(bitmapRotate);
                ivImage.setBackground(null);
                hasImage1 = true;
                btnDelete.setVisibility(View.VISIBLE);
            } else if (pendingReceiptDepositNumber == 2) {
                ivImage2.setImageBitmap(bitmapRotate);
                ivImage2.setBackground(null);
                hasImage2 = true;
                btnDelete2.setVisibility(View.VISIBLE);
            }

        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hex-encodes bytes as two uppercase characters each. 0x0A gives "a", padded to "0a", then
     * "0A"; -1 masks to 255 and becomes "FF". An empty array gives an empty string.
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder hexString = new StringBuilder();

        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF maps the signed byte into 0 to 255, so a negative byte does not
            // produce an eight-digit sign-extended hex string.
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                // could use a for loop, but we're only dealing with a single byte
                hexString.append('0');
            }
            hexString.append(hex);
        }
        String result = hexString.toString();

        return result.toUpperCase();
    }

    /**
     * Handles the upload-info reply that sendDeposit requested and passes every other response to
     * the superclass. The reply supplies a sequence number, a token sent as the Token header, and
     * the upload endpoint. The image from getImageByteArray is posted under the name "File", and a
     * successful upload ends in submitWithReceipt.
     */
    @Override
    public void onResponse2(XmlRequestPacket request, XMLApiResponseMessage response, int msgNum) {
        if (response != null && response instanceof upload_info_enq_response) {
            try {
                String generate_seq = ((upload_info_enq_response) response).generate_seq;
                HashMap<String, String> headers = new HashMap<String, String>();

                headers.put("Token", ((upload_info_enq_response) response).token_info);

                byte[] uploadimageBytes = getImageByteArray();

                HttpClient2.getInstance().uploadFile(((upload_info_enq_response) response).file_upload_service_end_point, new okhttp3.Callback() {

                    // A transport failure closes the progress dialog and shows the error tagged
                    // <1>. The tags <1> to <3> distinguish the three failure points within the
                    // same alert text.
                    @Override
                    public void onFailure(okhttp3.Call call, IOException e) {
                        ((ExtendedActivity) getActivity()).dismissProgressDialog();
                        e.printStackTrace();
                        UiHelper.getInstance().showMessage(getActivity(), getActivity().getString(R.string.alert_upload_receipt_failed) + " <1> " + e + " == " + e.getMessage());
                    }

                    @Override
                    public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                        // The progress dialog closes as soon as any HTTP response arrives, before
                        // its status or body is checked.
                        try {
                            ((ExtendedActivity) getActivity()).dismissProgressDialog();
                            if (!response.isSuccessful()) {
                                throw new IOException("Unexpected code " + response);
                            } else {
                                byte[] responseBodyBytes = response.body().bytes();
                                String bodyContent = new String(responseBodyBytes, "UTF-8");
                                String lowerCasedContent = bodyContent.toLowerCase();
                                // The markers are searched for in a lower-cased copy, so "<BODY>"
                                // also matches; the indexes found are then used to cut the
                                // original text.
                                int body_start_index = lowerCasedContent.indexOf("<body>");
                                int body_end_index = lowerCasedContent.indexOf("<eol>");

                                String body_string = bodyContent.substring(body_start_index + "<body>".length(), body_end_index).trim();

                                String[] tmpString;

                                // The body is pipe-separated: field 1 is the return code, and when
                                // it is "0", fields 4 and 5 are the file id and reference. For
                                // example, "a|0|b|c|F1|R1" yields file id F1 and reference R1.
                                tmpString = body_string.split("\\|");

                                String return_code = tmpString[1].trim();
                                if (return_code.equals("0")) {

                                    String file_id = tmpString[4].trim();
                                    String ref = tmpString[5].trim();

                                    submitWithReceipt(generate_seq, file_id, ref);

                                } else {
                                    UiHelper.getInstance().showMessage(getActivity(), getActivity().getString(R.string.alert_upload_receipt_failed) + " " + return_code);
                                }
                            }
                        } catch (Throwable t) {
                            // A non-2xx status, a missing marker or too few fields all end here
                            // and show the <2> alert.
                            t.printStackTrace();
                            UiHelper.getInstance().showMessage(getActivity(), getActivity().getString(R.string.alert_upload_receipt_failed) + " <2> " + t + " == " + t.getMessage());
                        }
                    }
                }, "File", uploadimageBytes, headers);

                ((ExtendedActivity) getActivity()).showProgressDialog();

            } catch (Throwable t) {
                // The <3> tag covers failures while reading the reply or starting the upload.
                UiHelper.getInstance().showMessage(getActivity(), getActivity().getString(R.string.alert_upload_receipt_failed) + " <3> " + t + " == " + t.getMessage());
                t.printStackTrace();
            }
        } else {
            // Responses other than upload info follow the superclass's normal deposit handling.
            super.onResponse2(request, response, msgNum);
        }
    }
}
