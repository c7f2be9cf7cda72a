/*
 * Configures a RestTemplate for one upload whose timeouts and chunking depend on the expected
 * content length in bytes. The constructor hands the superclass a converter list that is built
 * once at class load and shared by every instance. It then installs a new
 * SimpleClientHttpRequestFactory from requestFactory, which uses one timeout value for both
 * connecting and reading.
 */
package de.braretix.onx.common.server;

import com.google.common.collect.ImmutableList;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.ResourceHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.http.converter.support.AllEncompassingFormHttpMessageConverter;
import org.springframework.http.converter.xml.SourceHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * RestTemplate implementation for using long media file uploads.
 *
 */
public class FileUploadRestTemplate extends RestTemplate {

  /**
   * Built once and never changed, so all instances share the same converter objects.
   */
  private static final ImmutableList<HttpMessageConverter<?>> CONVERTERS = converter();
  private static final int ONE_KB = 1024;
  private static final long ONE_MB = ONE_KB * ONE_KB;

  public FileUploadRestTemplate(final long contentLength) {
    super(CONVERTERS);
    setRequestFactory(requestFactory(contentLength));
  }

  @Nonnull
  private SimpleClientHttpRequestFactory requestFactory(final long contentLength) {
    // The timeout is contentLength / 10 in milliseconds, kept between 10,000 and 3,600,000; for
    // example, 200,000 bytes give 20 s, 50,000 bytes give the 10 s floor, and 50 MiB gives the
    // one-hour cap.
    final int timeOut = timeout(contentLength);
    final SimpleClientHttpRequestFactory requestFactory = new SimpleClientHttpRequestFactory();
    // in case content is too big, upload will be chunked
    if (contentLength > 10 * ONE_MB) {
      // The threshold is 10,485,760 bytes, and the chunk size is 4,096 bytes.
      requestFactory.setChunkSize(4 * ONE_KB);
    }
    requestFactory.setReadTimeout(timeOut);
    requestFactory.setConnectTimeout(timeOut);
    return requestFactory;
  }

  // the upload timeout is dependent on the given size
  private int timeout(final long contentLength) {
    // value should be at least 10 seconds but not more than 1 hour per upload
    return Long.valueOf(Math.max(TimeUnit.SECONDS.toMillis(10),
        Math.min(contentLength / 10, TimeUnit.HOURS.toMillis(1)))).intValue();
  }

  /**
   * The order matters because RestTemplate uses the first converter that accepts a type, so a
   * String body goes through the UTF-8 string converter before Jackson sees it.
   */
  @Nonnull
  private static ImmutableList<HttpMessageConverter<?>> converter() {
    final FormHttpMessageConverter formHttpMessageConverter = new AllEncompassingFormHttpMessageConverter();
    formHttpMessageConverter.setCharset(StandardCharsets.UTF_8);
    // UTF-8 is also used for multipart part headers such as file names, not just for form field
    // values.
    formHttpMessageConverter.setMultipartCharset(StandardCharsets.UTF_8);
    return ImmutableList.<HttpMessageConverter<?>> builder().add(new ByteArrayHttpMessageConverter())
        .add(new StringHttpMessageConverter(StandardCharsets.UTF_8)).add(new ResourceHttpMessageConverter())
        .add(new SourceHttpMessageConverter()).add(formHttpMessageConverter)
        .add(new MappingJackson2HttpMessageConverter()).build();
  }

}
