/*
 * Binds the main activity layout: a DrawerLayout root holding a drawer header with app name and
 * profile image, five MaterialButtons, a slider-menu ListView, two CoordinatorLayouts, a
 * TabLayout, an AppCompat Toolbar and a ViewPager. inflate builds the tree and passes it to bind.
 * bind walks the required ids in a fixed sequence, setting id before each lookup, and returns only
 * when every view is found. The root is exposed twice, as rootView and as drawerLayout.
 */
package com.torrelix.jcompass.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.torrelix.jcompass.R;

public final class MainActivityBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final TextView appName;

  @NonNull
  public final FrameLayout drawerHeader;

  /**
   * Refers to the same DrawerLayout instance that getRoot returns.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final CoordinatorLayout drawerWrapperLayout;

  @NonNull
  public final MaterialButton imgAbout;

  @NonNull
  public final MaterialButton imgAddLocation;

  @NonNull
  public final MaterialButton imgAddMobile;

  @NonNull
  public final MaterialButton imgManageLocation;

  @NonNull
  public final MaterialButton imgSettings;

  @NonNull
  public final ListView listSlidermenu;

  @NonNull
  public final CoordinatorLayout overviewCoordinatorLayout;

  @NonNull
  public final ImageView profileImage;

  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ViewPager viewpager;

  private MainActivityBinding(@NonNull DrawerLayout rootView, @NonNull TextView appName,
      @NonNull FrameLayout drawerHeader, @NonNull DrawerLayout drawerLayout,
      @NonNull CoordinatorLayout drawerWrapperLayout, @NonNull MaterialButton imgAbout,
      @NonNull MaterialButton imgAddLocation, @NonNull MaterialButton imgAddMobile,
      @NonNull MaterialButton imgManageLocation, @NonNull MaterialButton imgSettings,
      @NonNull ListView listSlidermenu, @NonNull CoordinatorLayout overviewCoordinatorLayout,
      @NonNull ImageView profileImage, @NonNull TabLayout tabs, @NonNull Toolbar toolbar,
      @NonNull ViewPager viewpager) {
    this.rootView = rootView;
    this.appName = appName;
    this.drawerHeader = drawerHeader;
    this.drawerLayout = drawerLayout;
    this.drawerWrapperLayout = drawerWrapperLayout;
    this.imgAbout = imgAbout;
    this.imgAddLocation = imgAddLocation;
    this.imgAddMobile = imgAddMobile;
    this.imgManageLocation = imgManageLocation;
    this.imgSettings = imgSettings;
    this.listSlidermenu = listSlidermenu;
    this.overviewCoordinatorLayout = overviewCoordinatorLayout;
    this.profileImage = profileImage;
    this.tabs = tabs;
    this.toolbar = toolbar;
    this.viewpager = viewpager;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is always inflated unattached, and parent only supplies layout params. Attaching is
    // done by the addView below and requires a non-null parent.
    View root = inflater.inflate(R.layout.main_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainActivityBinding bind(@NonNull View rootView) {
    int id;
    // Fourteen lookups run in the order written, and the block breaks at the first null. For
    // example, a layout missing both tabs and toolbar reports only tabs.
    missingId: {
      id = R.id.app_name;
      TextView appName = ViewBindings.findChildViewById(rootView, id);
      if (appName == null) {
        break missingId;
      }

      id = R.id.drawer_header;
      FrameLayout drawerHeader = ViewBindings.findChildViewById(rootView, id);
      if (drawerHeader == null) {
        break missingId;
      }

      // No id is assigned here because the root is cast, not searched for. A root that is not a
      // DrawerLayout throws ClassCastException at this point, after app_name and drawer_header
      // have already been found.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.drawer_wrapper_layout;
      // The two CoordinatorLayouts are told apart only by id. If their ids were swapped in the
      // layout, binding would still succeed but each field would hold the other view.
      CoordinatorLayout drawerWrapperLayout = ViewBindings.findChildViewById(rootView, id);
      if (drawerWrapperLayout == null) {
        break missingId;
      }

      id = R.id.imgAbout;
      // Each of the five button lookups casts its result to MaterialButton at the assignment. A
      // view with one of these ids that is not a MaterialButton throws ClassCastException instead
      // of the missing-view message.
      MaterialButton imgAbout = ViewBindings.findChildViewById(rootView, id);
      if (imgAbout == null) {
        break missingId;
      }

      id = R.id.imgAddLocation;
      MaterialButton imgAddLocation = ViewBindings.findChildViewById(rootView, id);
      if (imgAddLocation == null) {
        break missingId;
      }

      id = R.id.imgAddMobile;
      MaterialButton imgAddMobile = ViewBindings.findChildViewById(rootView, id);
      if (imgAddMobile == null) {
        break missingId;
      }

      id = R.id.imgManageLocation;
      MaterialButton imgManageLocation = ViewBindings.findChildViewById(rootView, id);
      if (imgManageLocation == null) {
        break missingId;
      }

      id = R.id.imgSettings;
      MaterialButton imgSettings = ViewBindings.findChildViewById(rootView, id);
      if (imgSettings == null) {
        break missingId;
      }

      id = R.id.list_slidermenu;
      // This ListView is separate from the android.R.id.list lists used by the fragment bindings.
      // It is found under the app id list_slidermenu.
      ListView listSlidermenu = ViewBindings.findChildViewById(rootView, id);
      if (listSlidermenu == null) {
        break missingId;
      }

      id = R.id.overview_coordinator_layout;
      CoordinatorLayout overviewCoordinatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (overviewCoordinatorLayout == null) {
        break missingId;
      }

      id = R.id.profile_image;
      ImageView profileImage = ViewBindings.findChildViewById(rootView, id);
      if (profileImage == null) {
        break missingId;
      }

      id = R.id.tabs;
      // bind only locates the TabLayout and the ViewPager below; it does not connect them to each
      // other.
      TabLayout tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.viewpager;
      ViewPager viewpager = ViewBindings.findChildViewById(rootView, id);
      if (viewpager == null) {
        break missingId;
      }

      // rootView is cast again for the first argument, so rootView and drawerLayout end up as the
      // same object.
      return new MainActivityBinding((DrawerLayout) rootView, appName, drawerHeader, drawerLayout,
          drawerWrapperLayout, imgAbout, imgAddLocation, imgAddMobile, imgManageLocation,
          imgSettings, listSlidermenu, overviewCoordinatorLayout, profileImage, tabs, toolbar,
          viewpager);
    }
    // Example: if viewpager is the only missing view, all thirteen earlier lookups pass, id is
    // R.id.viewpager, and the message names its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
