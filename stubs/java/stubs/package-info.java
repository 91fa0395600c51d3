/** stubs/: stand-ins and small replacements for outside code that this build cannot have (see README). */
package stubs;
