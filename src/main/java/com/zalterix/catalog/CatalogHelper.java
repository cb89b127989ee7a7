/*
 * Opens ItemPickerFragment inside FragmentWrapperActivity for the signed-in account, with a title,
 * as a request for a result. The owning fragment receives the answer in onActivityResult under
 * REQUEST_SUBMIT_FAVORITE.
 */
package com.zalterix.catalog;

import android.content.Intent;

import com.zalterix.account.AccountService;
import com.zalterix.amino.R;
import com.zalterix.app.FragmentWrapperActivity;
import com.zalterix.app.NVFragment;

public class CatalogHelper {
    public static final int REQUEST_SUBMIT_FAVORITE = 11;
    final NVFragment fragment;

    public CatalogHelper(NVFragment fragment) {
        this.fragment = fragment;
    }

    // the account's favorites, to pick one for the official catalog (answers "item")
    public void openSubmitFavoritePicker() {
        Intent i = FragmentWrapperActivity.intent(ItemPickerFragment.class);
        // FragmentWrapperActivity turns the extras into the picker's arguments; the uid is null
        // when no account is signed in.
        i.putExtra("uid", ((AccountService) fragment.getService("account")).getUserId());
        i.putExtra("title", fragment.getString(R.string.catalog_submit_favorite));
        // Started from the fragment, so the result comes back to the fragment's onActivityResult
        // with code 11.
        fragment.startActivityForResult(i, REQUEST_SUBMIT_FAVORITE);
    }
}
