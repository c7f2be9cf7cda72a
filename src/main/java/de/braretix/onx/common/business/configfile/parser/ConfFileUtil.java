/*
 * Finds config files and parses them into a ConfFileNode tree. A file name is looked up first as a
 * class-loader resource, then as a plain file path, then under each registered search directory in
 * order. load(...) creates one root node and parses every found file into it in the order the
 * sources were given. include(...) is also public, so one file can pull another into the node
 * being built and report a missing file at a given position. The search directories are static
 * state shared by every caller, so they must be set before loading.
 */
package de.braretix.onx.common.business.configfile.parser;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Charsets;
import com.google.common.collect.Lists;

import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.business.configfile.LoadConfigFileException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.antlr.runtime.ANTLRInputStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.RecognitionException;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfFileUtil {

    private static final Logger LOG = LoggerFactory.getLogger(ConfFileUtil.class);

    /**
     * Process-wide, mutable list used by every lookup; setSearchPaths swaps the reference and
     * getSearchPaths hands out this live list, so changes through either are seen by the next
     * lookup.
     */
    private static List<File> _searchPaths = new ArrayList<>();

    /**
     * Adds the given directory to the end of the list of directories which are used for searching config files. If the
     * given directory is already in the list, nothing happens.
     *
     * @param path
     *            the directory to add.
     */
    public static void addSearchPath(@Nonnull final File path) {
        // Duplicate check uses File.equals, which compares path names, so two spellings of the
        // same directory are both kept and searched twice.
        if (!_searchPaths.contains(path)) {
            _searchPaths.add(path);
        }
    }

    @Nonnull
    public static List<URL> getConfigFileUrls(@Nonnull final ConfFileSource... sources) {
        // Only found files are added, so the result can be shorter than sources; its order follows
        // sources, and that order decides parse order in load.
        final List<URL> result = Lists.newArrayListWithCapacity(sources.length);
        for (final ConfFileSource source : sources) {
            final URL configFileUrl = getConfigFileUrl(source.getFileName());
            if (configFileUrl != null) {
                result.add(configFileUrl);
            } else {
                // A missing optional source is skipped silently; only a missing required one
                // aborts the whole list.
                if (source.isRequired()) {
                    throw new LoadConfigFileException(String.format("Failed to load required config file '%s'",
                        source.getFileName()));
                }
            }
        }
        return result;
    }

    @CheckForNull
    private static URL getConfigFileUrl(@Nonnull final String fileName) throws LoadConfigFileException {
        try {

            // The class loader wins over the file system, so a resource on the classpath hides a
            // same-named file in the working directory or a search path.
            URL configFileUrl = ConfFileUtil.class.getClassLoader().getResource(
                    fileName);

            if (configFileUrl == null) {
                // A relative name is resolved against the working directory here; an absolute name
                // is taken as is.
                configFileUrl = fileToURL(new File(fileName));
            }

            if (configFileUrl == null) {
                // The first search directory holding a regular file of that name wins; later ones
                // are not checked.
                for (final File path : _searchPaths) {
                    configFileUrl = fileToURL(new File(path, fileName));
                    if (configFileUrl != null) {
                        break;
                    }
                }
            }

            return configFileUrl;
        } catch (final MalformedURLException e) {
            throw new LoadConfigFileException(String.format("Failed to load config file '%s'", fileName), e);
        }
    }

    /**
     * Loads the configuration file with the given name by searching with the class loader and also trying it as a
     * normal file name.
     */
    @Nonnull
    public static ConfFileNode load(@Nonnull final String fileName) throws LoadConfigFileException {
        return load(requiredUnwatchedSourceOf(fileName));
    }

    @Nonnull
    @VisibleForTesting
    public static ConfFileNode loadSourceCode(@Nonnull final String source) throws LoadConfigFileException {
        return load(fileSourceFromSourceCode(source));
    }

    @Nonnull
    public static ConfFileNode load(@Nonnull final ConfFileSource... sources) throws LoadConfigFileException {
        // The root has no position, and every source is parsed into this one node, so later files
        // add to what earlier ones built.
        final ConfFileNode c = new ConfFileNode(null);

        final List<URL> configFileUrls = getConfigFileUrls(sources);

        for (final URL url : configFileUrls) {
            include(url, c, null);
        }

        return c;
    }

    private static URL fileToURL(@Nonnull final File file) throws MalformedURLException {
        // Directories and non-existent paths give null, which sends the lookup on to the next
        // place to try.
        return file.isFile() ? file.toURI().toURL() : null;
    }

    public static void include(@Nonnull final String fileName, @Nonnull final ConfFileNode c,
            @Nonnull final ConfFilePosition pos) throws LoadConfigFileException {
        final URL configFileUrl = getConfigFileUrl(fileName);
        // Unlike load, an include of a missing file always fails, and the error carries the
        // position of the include in the including file.
        if (configFileUrl == null) {
            throw new LoadConfigFileException(pos, String.format("Could not find config file '%s'", fileName));
        }
        include(configFileUrl, c, pos);
    }

    private static void include(@Nonnull final URL configFileUrl, @Nonnull final ConfFileNode c,
            @Nullable final ConfFilePosition pos) throws LoadConfigFileException {
        try {

            LOG.info("Loading config file " + configFileUrl.getFile());
            final URLConnection configFileConn = configFileUrl.openConnection();

            // Caching is switched off so a file that changed on disk is read afresh, not served
            // from a cached connection.
            configFileConn.setUseCaches(false);

            final InputStream is = configFileConn.getInputStream();

            // The URL text is passed on as the input name, so parse errors and positions refer to
            // the full URL.
            include(configFileUrl.toString(), is, c, pos);

        } catch (final IOException e) {
            LOG.error("ERROR while loading config file " + configFileUrl.getFile(), e);
            throw new LoadConfigFileException(pos, e.getMessage(), e);
        }
    }

    @VisibleForTesting
    public static void include(@Nonnull final String inputName, @Nonnull final InputStream is,
            @Nonnull final ConfFileNode c, @Nullable final ConfFilePosition pos) throws LoadConfigFileException {
        try {
            final ANTLRInputStream stream = new ANTLRInputStream(is);
            // Setting the ANTLR stream name makes the lexer report this name as the source of its
            // tokens.
            stream.name = inputName;
            final ConfigFileLexer lexer = new ConfigFileLexer(stream);

            final CommonTokenStream tokens = new CommonTokenStream(lexer);

            final ConfigFileParser parser = new ConfigFileParser(tokens);
            // The parser writes what it reads into c, so several calls with the same node merge
            // files into one tree.
            parser.config(c);
        } catch (final IOException e) {
            LOG.error("ERROR while loading config from " + inputName, e);
            throw new LoadConfigFileException(pos, e.getMessage(), e);
        } catch (final RecognitionException e) {
            throw new LoadConfigFileException(pos, e.getMessage(), e);
        }
    }

    /**
     * Get the current search paths.
     */
    @Nonnull
    public static List<File> getSearchPaths() {
        return _searchPaths;
    }

    /**
     * Sets the search paths to the given list of paths.
     */
    public static void setSearchPaths(@Nonnull final List<File> searchPaths) {
        _searchPaths = searchPaths;
    }

    @Nonnull
    public static ConfFileSource requiredUnwatchedSourceOf(@Nonnull final String fileName) {
        // Required and never reloaded: used by load(String), so a missing file there always
        // throws.
        return new ConfFileSource() {

            @Override
            public String getFileName() {
                return fileName;
            }

            @Override
            public boolean isRequired() {
                return true;
            }

            @Override
            public boolean reloadOnChange() {
                return false;
            }
        };
    }

    @Nonnull
    @VisibleForTesting
    public static ConfFileSource fileSourceFromSourceCode(@Nonnull final String sourceCode)
            throws LoadConfigFileException {

        File file;
        try {
            // The code is written to a real temp file so it goes through the same lookup and
            // include path as any config file.
            file = File.createTempFile("configFile", ".cfg");

            final Writer out = new OutputStreamWriter(new FileOutputStream(file), Charsets.UTF_8);
            out.write(sourceCode);
            // Closing flushes the writer, so the full text is on disk before the returned source
            // is looked up and read.
            IOUtils.closeQuietly(out);

            return new ConfFileSource() {

                @Override
                public String getFileName() {
                    // The temp file's path, which the file-system step of the lookup finds.
                    return file.toString();
                }

                @Override
                public boolean isRequired() {
                    return true;
                }

                @Override
                public boolean reloadOnChange() {
                    return false;
                }
            };
        } catch (final IOException e) {
            throw new LoadConfigFileException("Could not create temp file", e);
        }

    }

}
