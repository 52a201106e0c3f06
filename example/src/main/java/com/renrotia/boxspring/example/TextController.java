/*
 * Handler that answers every request with one plain-text line built by toString: its own text,
 * followed by the given value when one is set.
 */
package com.renrotia.boxspring.example;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

/**
 * Writes one line of plain text: its own text, followed by what it was given.
 */
public class TextController implements Controller {

	private String text;
	private Object given;

	public void setText(String text) {
		this.text = text;
	}

	public void setGiven(Object given) {
		this.given = given;
	}

	public ModelAndView handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
		response.setContentType("text/plain");
		// println writes this object's toString. Returning null tells the dispatcher the response
		// is complete, so no view is rendered.
		response.getWriter().println(this);
		return null;
	}

	public String toString() {
		// With text Hello and given world, the line is Hello world; with given unset, it is just
		// Hello.
		return given == null ? text : text + " " + given;
	}

}
