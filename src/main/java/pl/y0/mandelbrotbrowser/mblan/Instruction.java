/*
 * Base of statement nodes. Unlike an expression's compile, it takes no destination and returns the
 * statement's whole code.
 */
package pl.y0.mandelbrotbrowser.mblan;

import java.util.LinkedList;

abstract class Instruction extends Node {
	Instruction(CodeCoordinates codeCoordinates) {
		super(codeCoordinates);
	}

	abstract LinkedList<Integer> compile(Environment env);
}
