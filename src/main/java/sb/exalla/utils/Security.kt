package sb.exalla.utils

import com.bumptech.glide.load.model.LazyHeaders

import sb.core.foundation.SBApplication
import sb.exalla.custom.ExallaEntityLoader

object Security {

    // URL of the named remote host: profile setting host.<name>
    @JvmStatic
    fun getHost(name: String): String = SBApplication.getCompanyProfile().getProperty("host.$name")

    // Basic-auth headers of the image server (the entity loader builds them)
    @JvmStatic
    fun autenticarFtp(): LazyHeaders =
        (SBApplication.getIocContainer().get("entityLoader") as ExallaEntityLoader).autenticarFtp()

    // Profile setting production
    @JvmStatic
    fun isInProduction(): Boolean = SBApplication.getCompanyProfile().getBooleanProperty("production") == true
}
