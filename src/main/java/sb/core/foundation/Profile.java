/*
 * Loads per-company configuration and resources from Android assets and runs most of them through
 * a Preprocessador before handing them out. The constructor reads the company folder, loads
 * profile.properties and the location settings, and only then builds the Preprocessador and
 * defines its symbols, so every digested resource sees them. Lookups go through loadResource,
 * which prefers the company's folder under companies and falls back to the asset root;
 * digestResource then buffers the preprocessed output in memory.
 */
package sb.core.foundation;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import belvonor.preprocessador.Preprocessador;

public class Profile implements Preprocessador.Staff {
    private static final String TAG = Profile.class.getSimpleName();
    private static final String COMPANIES_FOLDER = "companies";
    private AssetManager assets;
    /**
     * Value of company.folder; picks the subfolder of companies searched first.
     */
    private String pastaEmpresa;
    private String empresa;
    private String integrador;
    private Properties profileProps;
    private Preprocessador preprocessador;
    // Configuracao de localizacao
    private boolean localizacao = true;
    /**
     * Milliseconds between location updates; the constructor leaves it at zero when
     * location.active is not true.
     */
    private long intervaloLocalizacao;

    public Profile(Context context, Properties props) {
        if (!props.containsKey("company.folder"))
            throw new IllegalArgumentException("properties file must contain the company.folder key");

        assets = context.getAssets();
        pastaEmpresa = props.getProperty("company.folder");
        profileProps = new Properties();
        // Copied first so getProperty also answers company.folder; the same key in
        // profile.properties, loaded next, replaces it.
        profileProps.setProperty("company.folder", props.getProperty("company.folder"));
        try {
            // Read raw, since the Preprocessador is not built yet, so this file is never digested.
            profileProps.load(loadResource("profile.properties"));
        } catch (IOException e) {
            throw new RuntimeException("profile.properties not found!", e);
        }
        // String.valueOf turns a missing key into the text null, which fails the test below.
        String value = String.valueOf(profileProps.getProperty("location.active")).trim();
        if ("true".equalsIgnoreCase(value)) {
            setLocalizacaoAtivada(true);
            Log.d(TAG, "localizacao configurada!");
            try {
                value = profileProps.getProperty("location.waittime");
                // The setting is in seconds, so 20 becomes 20000 ms; a missing or non-numeric
                // value throws and the catch applies the default.
                long intervalo = Long.parseLong(value) * 1000L;
                setIntervaloLocalizacao(intervalo);
            } catch (Exception err) {
                // Usar valor padrao de 15 segundos
                setIntervaloLocalizacao(15000L);
            }
        }
        // Built last so the symbols defined here apply to every later digestResource call.
        preprocessador = new Preprocessador(this);
        preprocessador.define("__EMPRESA__", empresa);
        preprocessador.define("__INTEGRADOR__", integrador);
    }

    public String getProperty(String key) {
        return profileProps.getProperty(key);
    }

    /**
     * Null for a missing key, otherwise true only for true in any letter case, so yes gives false.
     */
    public Boolean getBooleanProperty(String key) {
        String value = profileProps.getProperty(key);
        if (value == null)
            return null;
        value = String.valueOf(value);

        return "true".equalsIgnoreCase(value);
    }

    public InputStream getContainerIoC() {
        try {
            // Unlike the other getters, the IoC XML is returned as read, without preprocessing.
            return loadResource("container.xml");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public Properties getEntities() {
        InputStream is = null;
        try {
            is = digestResource(loadResource("entities.properties"));

            Properties properties = new Properties();
            properties.load(is);

            return properties;
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            // A failing close is printed and swallowed, so the loaded properties are still
            // returned.
            if (is != null)
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    public InputStream getDatabase() {
        try {
            return digestResource(loadResource("database.sql"));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public InputStream getStartup() {
        try {
            return digestResource(loadResource("startup.sql"));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Looks up a file named after the provider with a .sync extension, so orders gives
     * orders.sync.
     */
    public InputStream getSync(String dataProvider) {
        try {
            return digestResource(loadResource(dataProvider + ".sync"));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public InputStream getPreferenciasView() {
        try {
            return digestResource(loadResource("preferencias.xml"));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public InputStream getResource(String name) {
        try {
            return digestResource(loadResource(name));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Tries companies/<folder>/name first, such as companies/demo/startup.sql, then name at the
     * asset root; if both fail, the second IOException propagates.
     */
    private InputStream loadResource(String name) throws IOException {
        InputStream result;
        try {
            result = assets.open(COMPANIES_FOLDER + "/" + pastaEmpresa + "/" + name);
        } catch (IOException e) {
            // Ignorado
            result = assets.open(name);
        }
        return result;
    }

    /**
     * The one Preprocessador has its output redirected on each call, so calls must not overlap;
     * the whole result is held in memory and returned as a fresh stream.
     */
    private InputStream digestResource(InputStream is) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        preprocessador.setOutput(output);
        try {
            preprocessador.digerir(is);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return new ByteArrayInputStream(output.toByteArray());
    }

    private void juntar(InputStream is, OutputStream os) {
        try {
            byte[] buf = new byte[2054];
            int len;
            while ((len = is.read(buf)) > 0)
                os.write(buf, 0, len);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public InputStream onIncludeRequest(String fname) {
        return null;
    }

    public String getEmpresa() {
        return empresa;
    }

    public String getIntegrador() {
        return integrador;
    }

    /**
     * Defines both symbols without values and sets the fields, widening the int to long; only
     * resources digested after this call see the symbols. Returns this for chaining.
     */
    Profile usarLocalizacao(int intervalo) {
        preprocessador.define("__LOCALIZACAO__");
        preprocessador.define("__LOCALIZACAO_INTERVALO__");
        this.localizacao = true;
        this.intervaloLocalizacao = intervalo;
        return this;
    }

    public void setLocalizacaoAtivada(boolean localizacao) {
        this.localizacao = localizacao;
    }

    public void setIntervaloLocalizacao(long intervaloLocalizacao) {
        this.intervaloLocalizacao = intervaloLocalizacao;
    }

    public boolean isLocalizacaoAtivada() {
        return localizacao;
    }

    public long getIntervaloLocalizacao() {
        return intervaloLocalizacao;
    }
}
