package com.ralrazo.aurora.activity.pro

import calendar.agenda.calendarplanner.agendaplanner.R

/**
 * The second test variant of the first pro page (the debug list's "test 2"): the first page's
 * layout and flow, reported under its own page name.
 */
class ProActivityFirstTest : ProActivityFirst(R.layout.activity_pro_first, "first_test")
