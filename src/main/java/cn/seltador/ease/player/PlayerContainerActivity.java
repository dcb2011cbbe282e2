/*
 * Player base that hosts a navigation host fragment: onCreate finds it, lets the subclass
 * configure its NavController, and then links the action bar and toolbar to that controller.
 */
package cn.seltador.ease.player;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.NavigationUI;

import cn.seltador.ease.R;

public abstract class PlayerContainerActivity extends BasePlayerActivity  {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold a NavHostFragment with id nav_host_fragment, or the cast or the
        // next call fails.
        NavHostFragment navHostFragment =
                (NavHostFragment) getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment);
        NavController navController = navHostFragment.getNavController();
        // The subclass hook runs before the action bar and toolbar are linked, so its setup is in
        // place when they first read the controller.
        setupNavigation(navController);
        NavigationUI.setupActionBarWithNavController(this, navController);
        NavigationUI.setupWithNavController(toolbar, navController);
    }

    public abstract void setupNavigation(NavController navController);
}
