package com.melvelio.aravali.model.response

/**
 * The body of a call whose answer carries nothing the app reads.
 */
class EmptyResponse
