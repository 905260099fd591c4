/*
 * The concrete splash screen, using the base behaviour unchanged.
 */
package com.jalsalin.tv.fragments

class SplashScreenFragment : BaseSplashScreenFragment()
