/*
 * Hosts one router fragment across the whole content area. It looks the fragment up by the path
 * extra, falls back to a blank fragment for that path, and passes the intent's extras when the
 * fragment has no arguments.
 */
package com.torbedor.eva.main.impl.view

import android.os.Bundle
import com.torbedor.base.ActivityBase
import com.torbedor.base.BlankFragment
import com.torbedor.router.api.Router

/** Shows the router page named by extra [EXTRA_FRAGMENT_PATH], with the intent's extras as its arguments. */
class FragmentContainerActivity : ActivityBase() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the fragment it already holds, so adding
        // another would stack a duplicate.
        if (savedInstanceState != null) return
        // A missing extra becomes the empty path, which is then used for both the lookup and the
        // tag.
        val path = intent.getStringExtra(EXTRA_FRAGMENT_PATH).orEmpty()
        val fragment = Router.getInstance().getFragment(path) ?: BlankFragment.newInstance(path)
        if (fragment.arguments == null) fragment.arguments = intent.extras
        supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment, path).commit()
    }

    companion object {
        const val EXTRA_FRAGMENT_PATH = "extra_fragment_path"
    }
}
