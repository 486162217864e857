package com.ralrazo.aurora.model

/**
 * One page of the pro feature banner: its picture, its title and the names of the pages whose
 * pro prompt starts the banner on this feature.
 */
class ProFeature(val image: Int, val title: Int, vararg val fitPageNames: String)
