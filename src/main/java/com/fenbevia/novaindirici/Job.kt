package com.fenbevia.novaindirici

/**
 * One download in NovaApp.jobs.
 */
class Job
