package com.galreno.app

// Empty backport holder class.
class `MainActivity$$ExternalSyntheticBackport0`
