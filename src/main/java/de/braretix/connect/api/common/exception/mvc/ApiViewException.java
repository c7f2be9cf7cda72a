package de.braretix.connect.api.common.exception.mvc;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.braretix.connect.api.common.model.Error;
import de.braretix.connect.api.common.model.ErrorCode;
import de.braretix.onx.common.rest.JucoObjectMapper;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import org.springframework.security.web.header.HeaderWriter;
import org.springframework.security.web.header.writers.CacheControlHeadersWriter;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.ModelAndViewDefiningException;
import org.springframework.web.servlet.view.AbstractView;

/**
 * <p>
 * Wraps the given error passed as parameters as a {@link ModelAndViewDefiningException} using an instance of
 * {@link Jackson2JsonErrorApiView} as view to render the error.
 * </p>
 * 
 * @see Jackson2JsonErrorApiView
 * 
 */
public abstract class ApiViewException extends ModelAndViewDefiningException {

	private static final long serialVersionUID = 1L;

	/**
	 * <p>
	 * A view that renders an {@link Error} as a JSON response using a {@link JucoObjectMapper}, with the HTTP status
	 * taken from the error code and caching disabled.
	 * </p>
	 */
	private static class Jackson2JsonErrorApiView extends AbstractView {

		/**
		 * Shared by all instances; an ObjectMapper is thread-safe for writing once configured.
		 */
		private static final ObjectMapper MAPPER = new JucoObjectMapper();

		private static final HeaderWriter NO_CACHE_HEADER_WRITER = new CacheControlHeadersWriter();

		private final Error _error;

		/**
		 * @param error
		 *            the error to render
		 */
		public Jackson2JsonErrorApiView(final Error error) {
			_error = error;
		}

		@Override
		public String getContentType() {
			// Fixed content type; the charset is set separately in renderMergedOutputModel.
			return "application/json";
		}

		@Override
		protected void renderMergedOutputModel(final Map<String, Object> model, final HttpServletRequest request,
				final HttpServletResponse response) throws IOException {
			setResponseContentType(request, response);

			// disable cache
			NO_CACHE_HEADER_WRITER.writeHeaders(request, response);
			response.setCharacterEncoding(JsonEncoding.UTF8.getJavaName());

			// set error code
			response.setStatus(_error.getCode().getHttpStatusCode().value());

			// The body is buffered first so writeToResponse can set the content length from the
			// full byte count.
			final ByteArrayOutputStream stream = createTemporaryOutputStream();
			final JsonGenerator generator = MAPPER.getFactory().createGenerator(stream, JsonEncoding.UTF8);
			MAPPER.writeValue(generator, _error);
			// Flush so the generator's buffered bytes reach the stream before it is copied to the
			// response.
			generator.flush();
			writeToResponse(response, stream);
		}
	}

	/**
	 * Constructor of an {@link ApiViewException} used to throw the exception from within the controller.
	 * 
	 * @param errorCode
	 *            the {@link ErrorCode}
	 * @param errorMessage
	 *            error message to be returned as additional information
	 * 
	 */
	public ApiViewException(final ErrorCode errorCode, final String errorMessage) {
		// The message is HTML-escaped by the Error constructor before it is serialized.
		super(new ModelAndView(new Jackson2JsonErrorApiView(new Error(errorCode, errorMessage))));
	}
}
