/*
 * Declares Result as a sealed class with no body, members or state.
 */
package com.jalsalin.tv.repositories

sealed class Result
