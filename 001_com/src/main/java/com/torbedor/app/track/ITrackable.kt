package com.torbedor.app.track

/** Something that tracking events can be sent through. */
interface ITrackable

/** The tracking handle of a page or view. */
interface IViewTrack : ITrackable
