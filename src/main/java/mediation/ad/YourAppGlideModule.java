package mediation.ad;

import com.bumptech.glide.module.AppGlideModule;

/**
 * Empty subclass, so every AppGlideModule default is kept.
 */
public class YourAppGlideModule extends AppGlideModule {

}
