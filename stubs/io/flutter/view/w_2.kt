// Stand-in for the app framework's interface of this name: TypedHolder only declares that it
// implements it and calls none of its members.
package io.flutter.view

interface w_2
