/*
 * Holds only a report type string and has no behaviour.
 */
package com.jalsalin.tv.reporting

class ReportingItem (val reportType: String)
