package com.melvelio.aravali.listeners

/**
 * The common type of the listeners through which modules report to their screens.
 */
interface IBaseView
